package app.editor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

/**
 * Makes the soft shadow that the drop shadow effect draws an image over.
 */
final class DropShadowRenderer {

    /** How far the shadow falls to the right and below the image. */
    private static final int OFFSET = 4;
    /** How far the blur spreads the shadow's edge. */
    private static final int BLUR = 5;
    /**
     * The shadow's alpha where the image is fully opaque. It scales the image's own alpha.
     */
    private static final float OPACITY = 0.5f;

    /**
     * A translucent image large enough for the image at 0,0 and its shadow, holding only the
     * shadow: the image's shape in black, offset and blurred.
     */
    BufferedImage createShadow(BufferedImage image) {
        final int width = image.getWidth() + OFFSET + BLUR;
        final int height = image.getHeight() + OFFSET + BLUR;
        // The mask has BLUR spare pixels past the shadow on the right and bottom for the blur to
        // spread into. A 100x50 image gives width 109, height 59 and a 114x64 mask.
        final BufferedImage mask = new BufferedImage(width + BLUR, height + BLUR, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = mask.createGraphics();
        g.drawImage(image, OFFSET, OFFSET, null);
        // SRC_IN keeps the black only where the image left alpha, at half that alpha.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, OPACITY));
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.dispose();
        // An 11x1 pass and then a 1x11 pass equal an 11x11 box blur, with fewer multiplications.
        // The result is then cut back to width by height.
        return blur(blur(mask, 2 * BLUR + 1, 1), 1, 2 * BLUR + 1).getSubimage(0, 0, width, height);
    }

    private static BufferedImage blur(BufferedImage image, int width, int height) {
        final float[] weights = new float[width * height];
        // Equal weights that add up to 1 average the covered pixels without changing the total
        // alpha.
        Arrays.fill(weights, 1f / weights.length);
        return new ConvolveOp(new Kernel(width, height, weights), ConvolveOp.EDGE_ZERO_FILL, null).filter(image, null);
    }
}
