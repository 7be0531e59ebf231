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

    /**
     * Draws the given icon at the left and the chevron at the right with a 4-pixel gap, both
     * centred vertically. For example, 16x16 and 8x12 give a 28x16 image with the chevron at x=20,
     * y=2.
     */
    @Override
    public final Object apply(Object o) {
        Icon i1 = (Icon)o;
        Icon i2 = IconLibrary.getChevronIcon();
        int w1 = i1.getIconWidth();
        int h1 = i1.getIconHeight();
        int w2 = i2.getIconWidth();
        int h2 = i2.getIconHeight();
        int w = w1 + gap + w2;
        int h = Math.max(h1, h2);
        BufferedImage image = ImageUtils.createBufferedImage(w, h, 3);
        Graphics g = image.getGraphics();
        RenderHints.applyDesktopHints((Graphics2D) g);
        i1.paintIcon(parent, g, 0, (h - h1) / 2);
        i2.paintIcon(parent, g, w - w2, (h - h2) / 2);
        return new ImageIcon(image);
    }

}
