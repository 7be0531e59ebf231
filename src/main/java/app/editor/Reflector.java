package app.editor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Adds a reflection below an image: the image mirrored upside down, starting at the given opacity
 * and fading out over half the image's height.
 */
final class Reflector {

    private final float opacity;

    Reflector(float opacity) {
        this.opacity = opacity;
    }

    /**
     * The result is as wide as the source and half as tall again; the source is drawn unchanged at
     * the top.
     */
    BufferedImage reflect(BufferedImage source) {
        final int width = source.getWidth();
        final int height = source.getHeight();
        // The reflection is half the source's height, but at least one row. A source 7 rows tall
        // gives 3 rows, and a source 1 row tall gives 1 row rather than an empty image.
        final int length = Math.max(1, height / 2);

        final BufferedImage mirror = Images.createImage(width, length, Transparency.TRANSLUCENT);
        final Graphics2D mg = mirror.createGraphics();
        // Flipped vertically, so the bottom rows of the source come first.
        mg.drawImage(source, 0, height, width, 0, 0, 0, width, height, null);
        // DstIn keeps the mirror's colour and multiplies its alpha by the paint's alpha, so any
        // transparency already in the source is kept.
        mg.setComposite(AlphaComposite.DstIn);
        // Alpha runs from the given opacity at the mirror's top to 0 at its bottom. The white
        // colour does not matter under DstIn.
        mg.setPaint(new GradientPaint(0, 0, new Color(1f, 1f, 1f, opacity), 0, length, new Color(1f, 1f, 1f, 0f)));
        mg.fillRect(0, 0, width, length);
        mg.dispose();

        final BufferedImage result = Images.createImage(width, height + length, Transparency.TRANSLUCENT);
        final Graphics2D g = result.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.drawImage(mirror, 0, height, null);
        g.dispose();
        // The mirror is only an intermediate, and flushing releases its resources once it has been
        // drawn.
        mirror.flush();
        return result;
    }
}
