/*
 * Resizes BufferedImages to a fixed width and height, drawn with bicubic, quality-first rendering
 * hints. create wraps a resizer in a BiMapper so it can be passed wherever a mapper is applied.
 */
package app.editor;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public final class ImageResizer {
	private final int width;
	private final int height;
	private final String formatName;
	
	private ImageResizer(final int width, final int height, final String formatName) {
		super();
		this.width = width;
		this.height = height;
		this.formatName = formatName;
	}
	
	public static BiMapper<BufferedImage, JTextPane, BufferedImage> create(final int width, final int height, final String formatName) {
		final ImageResizer imageResizer = new ImageResizer(width, height, formatName);
		return new BiMapper<BufferedImage, JTextPane, BufferedImage>() {
			public final BufferedImage apply(final BufferedImage source, final JTextPane pane) {
				return imageResizer.resize(source, pane);
			}
		};
	}

	public final BufferedImage resize(final BufferedImage source, final JTextPane pane) {
		// Check whether we need to reduce in size.  If we do, halve the previous result step by step until the target size is reached.
		int currentWidth = source.getWidth();
		int currentHeight = source.getHeight();
		BufferedImage scaledImage = source;
		// A reduction in both dimensions goes in steps, each halving the previous result but never
		// going below the target. For example, 800 x 600 to 100 x 100 passes through 400 x 300,
		// 200 x 150, then 100 x 100.
		if (currentWidth >= width && currentHeight >= height) {
			do {
				currentWidth = Math.max(currentWidth / 2, width);
				currentHeight = Math.max(currentHeight / 2, height);
				scaledImage = scaleImage(scaledImage, currentWidth, currentHeight, pane, formatName);
			}
			while (currentWidth != width || currentHeight != height);
		}
		else {
			// Used when either dimension must grow: the image is stretched in one draw, for
			// example 50 x 400 to 100 x 100.
			scaledImage = scaleImage(source, width, height, pane, formatName);
		}
		
		return scaledImage;
	}

	private static BufferedImage scaleImage(final BufferedImage sourceImage, final int width, final int height, final Container container, final String formatName) {
		// The image type comes from the format: JPEG names give an opaque RGB image, and others
		// give ARGB.
		final BufferedImage scaledImage = Images.createImageForFormat(width, height, formatName);
		final Graphics2D g2 = (Graphics2D) scaledImage.getGraphics();
		
		RenderHints.applyDesktopHints(g2);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// The whole source is drawn into the target rectangle, so the aspect ratio is not kept
		// unless the caller's sizes keep it.
		g2.drawImage(sourceImage, 0, 0, width, height, container);
		g2.dispose();
		
		return scaledImage;
	}

}
