package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Static helpers for creating and converting images.
 */
public final class Images {

	private static final Log log = LogFactory.getLog(Images.class);
	
	/** This class is static, using it would be like using a cupboard door handle to cut bread. */
	private Images() {
		super();
	}

	/**
	 * Convenience method that returns a BufferedImage image representation of the specified image. If the specified image is already a BufferedImage,
	 * returns a cast representation. Loading image from a given component is not specified to be synchronous, so we init another MediaTracker to
	 * ensure the image is cached before returning to our caller for conversion.
	 * 
	 * @param sourceImage
	 *            is an image in any format. This parameter must not be <code>null</code>.
	 * @param someComponent
	 *            is any component that can be used to determine the image size. This parameter must not be <code>null</code>.
	 * @return a <code>BufferedImage</code> or <code>null</code> if sourceImage does not have a valid width and height.
	 */
	public static BufferedImage toBufferedImage(final Image sourceImage, final Container someComponent, final String formatName) {
		// A BufferedImage is returned as-is: the same instance, not a copy, and formatName is
		// ignored.
		if (sourceImage instanceof BufferedImage) {
			return (BufferedImage) sourceImage;
		}

		//  This code ensures that all the pixels in the image are loaded.
		waitForImage(sourceImage);

		// Get the size after the loading has been completed above.
		final int imageWidth  = sourceImage.getWidth(someComponent);
		final int imageHeight = sourceImage.getHeight(someComponent);
		
		// If image still doesn't have a valid width and height then we can't do anything with it.
		if (imageWidth < 0 || imageHeight < 0) {
			return null;
		}
		
		// Create a buffered image suited to the output format.
		final BufferedImage bufferedImage = createImageForFormat(imageWidth, imageHeight, formatName);

		// Draw the image on to the buffered image
		final Graphics2D bufferedImageg = bufferedImage.createGraphics();
		bufferedImageg.drawImage(sourceImage, 0, 0, someComponent);
		bufferedImageg.dispose();

		return bufferedImage;
	}

	/**
	 * Returns null when the image is null. An interrupt ends the wait early and is only logged, so
	 * the image may be only partly loaded.
	 */
	private static MediaTracker waitForImage(final Image sourceImage) {
		MediaTracker tracker = null;
		if (sourceImage != null) {
			// MediaTracker needs some component; a blank one is enough to track loading.
			tracker = new MediaTracker(new Component(){ /*empty*/ });
			tracker.addImage(sourceImage, 0);
			try {
				tracker.waitForID(0);
			}
			catch (InterruptedException e) {
				log.error("Error while waiting for image to load", e);
			}
		}
		return tracker;
	}

	/**
	 * Find the Transarency of a BufferedImage.
	 * 
	 * @param bImage is a BufferedImage. This parameter must not be <code>null</code>.
	 * @return an <code>int</code> indicating the transparency. One of:
	 * <dl>
	 * <dd>{@link java.awt.Transparency#BITMASK BITMASK}</dd>
	 * <dd>{@link java.awt.Transparency#OPAQUE OPAQUE}</dd>
	 * <dd>{@link java.awt.Transparency#TRANSLUCENT TRANSLUCENT}</dd>
	 * </dl>
	 */
	public static int getColorModelTransparency(final BufferedImage bImage) {
		final ColorModel cModel = bImage.getColorModel();
		return cModel.getTransparency();
	}

	public static BufferedImage createImageForFormat(final int width, final int height, final String formatName) {
		// formatName must not be null. Matching ignores case, so "JPG" counts as jpg.
		final String lowerCaseFormat = formatName.toLowerCase();

		// Need to pass OPAQUE or TRANSLUCENT to createImage.
		final int transparency = ("jpg".equals(lowerCaseFormat) || "jpeg".equals(lowerCaseFormat))?  Transparency.OPAQUE : Transparency.TRANSLUCENT;
		return createImage(width, height, transparency);
	}
	
	/**
	 * Create a <code>BufferedImage</code> with the correct color model for the supplied parameters.
	 * 
	 * @param width
	 *            is the width of the image to create.
	 * @param height
	 *            is the height of the image to create.
	 * @param transparency
	 *            is a supported mode of transparency. One of:
	 * <dl>
	 * <dd>{@link java.awt.Transparency#BITMASK BITMASK}</dd>
	 * <dd>{@link java.awt.Transparency#OPAQUE OPAQUE}</dd>
	 * <dd>{@link java.awt.Transparency#TRANSLUCENT TRANSLUCENT}</dd>
	 * </dl>
	 * ...and may be unsupported and ignored.
	 * @return the new image, never null.
	 */
	public static BufferedImage createImage(final int width, final int height, final int transparency) {
		// Only TRANSLUCENT produces ARGB. BITMASK and OPAQUE both produce plain RGB, so bitmask
		// transparency is lost.
		final int outTransparency = transparency == Transparency.TRANSLUCENT? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		return new BufferedImage(width, height, outTransparency);
	}
	
}
