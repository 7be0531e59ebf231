package app.editor;

import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Map;

/**
 * Gives offscreen graphics the text rendering hints of the desktop, so that text drawn into images
 * looks like the text drawn by Swing.
 */
public final class RenderHints {

    private RenderHints() {
    }

    /**
     * Adds the desktop's font hints to the graphics; without them (a headless or bare X setup) the
     * graphics keeps its own hints.
     */
    public static void applyDesktopHints(final Graphics2D g) {
        // The result is a map of rendering hints, or null where the desktop offers none.
        final Map<?, ?> hints = (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (hints != null) {
            // These hints are added to the ones the graphics already has, not put in their place.
            g.addRenderingHints(hints);
        }
    }
}
