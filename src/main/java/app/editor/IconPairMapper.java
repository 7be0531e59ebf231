/*
 * A Mapper that turns an icon into a new ImageIcon showing that icon with IconLibrary's chevron to
 * its right, separated by a fixed gap. The image is as wide as both icons plus the gap and as tall
 * as the taller one. Each icon is centred vertically.
 */
package app.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class IconPairMapper implements Mapper {
    private Component parent;
    private int gap;

    IconPairMapper(Component parent) {
        this.parent = parent;
        this.gap = 4;
    }

    @Override
    public final Object apply(Object o) {
        // The argument must be an Icon, or the cast throws ClassCastException.
        Icon icon = (Icon)o;
        Icon chevron = IconLibrary.getChevronIcon();
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();
        int chevronWidth = chevron.getIconWidth();
        int chevronHeight = chevron.getIconHeight();
        int w = iconWidth + gap + chevronWidth;
        int h = Math.max(iconHeight, chevronHeight);
        BufferedImage image = ImageUtils.createBufferedImage(w, h, 3);
        Graphics g = image.getGraphics();
        RenderHints.applyDesktopHints((Graphics2D) g);
        // Integer halving: a 16-high icon beside a 20-high chevron is drawn at y 2.
        icon.paintIcon(parent, g, 0, (h - iconHeight) / 2);
        chevron.paintIcon(parent, g, w - chevronWidth, (h - chevronHeight) / 2);
        return new ImageIcon(image);
    }

}
