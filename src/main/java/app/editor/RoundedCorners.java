package app.editor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * Builds rounded-corner images using an anti-aliased mask.
 */
public final class RoundedCorners {

	/**
	 * <p>
	 * Round the corners of an image to 16 pixels.
	 * </p>
	 * <p>
	 * Uses Graphics2D and anti-aliasing to alpha blend the corner pixels to appear smooth and minimise jagged edges.
	 * </p>
	 * 
	 * @param source
	 *            is an image in any format.
	 * @return an image of the same size with the corners smoothed.
	 */
	static BufferedImage roundCorners(final BufferedImage source) {
		// get size of image
		final int w = source.getWidth();
		final int h = source.getHeight();
		
		// round corners
		final float corner = 16;
		// The corner radius is fixed at 16 px and is not reduced for small images. An image
		// smaller than 32 px on a side gets overlapping curves.
		final GeneralPath rounded = new GeneralPath();
		rounded.moveTo(0, corner);
		rounded.quadTo(0, 0, corner, 0);
		rounded.lineTo(w - corner, 0);
		rounded.quadTo(w, 0, w, corner);
		rounded.lineTo(w, h - corner);
		rounded.quadTo(w, h, w - corner, h);
		rounded.lineTo(corner, h);
		rounded.quadTo(0, h, 0, h - corner);
		rounded.closePath();
		
		// The result is always translucent ARGB, whatever the source format, so the cut-off
		// corners can stay transparent.
		final BufferedImage rounding = Images.createImage(w, h, BufferedImage.TRANSLUCENT);
		final Graphics2D g2 = rounding.createGraphics();
		// fill the background with transparency
		g2.setComposite(AlphaComposite.Clear);
		GraphicsUtil.fillRectangle(g2, 0, 0, w, h);
		
		// paint the clip path
		g2.setComposite(AlphaComposite.Src);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.WHITE);
		g2.fill(rounded);
		// draw the image
		g2.setComposite(AlphaComposite.SrcAtop);
		g2.drawImage(source, 0, 0, null);
		g2.dispose();
		
		return rounding;
	}

	/**
	 * <p>
	 * Round the corners of an image.
	 * </p>
	 * <p>
	 * Calls to <code>roundCorners(BufferedImage)</code> and <code>moveTo()</code>, <code>lineTo()</code> and <code>quadTo()</code> within.
	 * </p>
	 * 
	 * @see #roundCorners(BufferedImage)
	 * @see java.awt.geom.GeneralPath
	 */
	public static final BiMapper<BufferedImage, JTextPane, BufferedImage> roundFilter = new BiMapper<BufferedImage, JTextPane, BufferedImage>() {
		public final BufferedImage apply(final BufferedImage value, final JTextPane component) {
			return roundCorners(value);
		}
	};
	
}
