package app.editor;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

/**
 * The fonts of the editor's own dialogs, bars and menus: a light face for labels and items, a
 * regular face for emphasis, and smaller faces for tooltips, captions and tags.
 */
public final class Fonts {

    private static final String FACE = Font.SANS_SERIF;

    private static final Font LIGHT = new Font(FACE, Font.PLAIN, 12);
    /**
     * The regular face is the bold style of the same family at size 12.
     */
    private static final Font REGULAR = new Font(FACE, Font.BOLD, 12);
    private static final Font TOOLTIP = new Font(FACE, Font.PLAIN, 11);
    private static final Font CAPTION = new Font(FACE, Font.PLAIN, 10);
    private static final Font SMALL = new Font(FACE, Font.PLAIN, 9);
    private static final Font HEADING = new Font(FACE, Font.BOLD, 13);

    /**
     * Whether text is drawn with the desktop's own anti-aliasing settings; off for the languages
     * whose scripts need the logical fonts' plain rendering.
     */
    private static volatile boolean desktopHints = true;

    private Fonts() {
    }

    /**
     * The flag is volatile, so a change made on another thread is seen by the next paint.
     */
    public static void useDesktopHints(boolean use) {
        desktopHints = use;
    }

    public static void applyLightFont(Component component) {
        component.setFont(LIGHT);
    }

    public static void applyRegularFont(Component component) {
        component.setFont(REGULAR);
    }

    public static void applySizedLightFont(Component component, int size) {
        // The float overload of deriveFont changes only the size and keeps the style; the int
        // overload would change the style instead.
        component.setFont(LIGHT.deriveFont((float) size));
    }

    public static void applySizedRegularFont(Component component, int size) {
        component.setFont(REGULAR.deriveFont((float) size));
    }

    public static void applyTooltipFont(Component component) {
        component.setFont(TOOLTIP);
    }

    public static Font getCaptionFont() {
        return CAPTION;
    }

    public static Font getHeadingFont() {
        return HEADING;
    }

    public static Font getSmallFont() {
        return SMALL;
    }

    /** Sets the text rendering hints on a graphics about to draw text. */
    public static void applyRenderingHints(Graphics g) {
        // The cast throws for a graphics that isn't a Graphics2D.
        Graphics2D g2 = (Graphics2D) g;
        // When desktop hints are off, or the property is absent or not a map, the default text
        // antialiasing hint is set.
        Object hints = desktopHints ? Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints") : null;
        if (hints instanceof Map) {
            g2.addRenderingHints((Map<?, ?>) hints);
        } else {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
        }
    }
}
