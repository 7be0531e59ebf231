package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * Static helpers for flipping images; the class is not meant to be instantiated.
 */
public final class ImageFlip {

	static final Log log = LogFactory.getLog(ImageFlip.class);
	
	private ImageFlip() {
		super();
	}

	/**
	 * One part of flipping an image. The result is of the same type as <code>BiMapper#apply(Object, Object)</code>, so this is suitable for use by
	 * <code>ImageResampler#transformImage(BiMapper)</code>.
	 * 
	 * @param type
	 *            defines the direction in which the image is to be flipped: <code>0</code> flips vertically, any other value flips horizontally.
	 * 
	 * @return an instance of <code>BiMapper</code> which flips the image when <code>BiMapper#apply(Object, Object)</code> is called.
	 */
	public static BiMapper<BufferedImage, JTextPane, BufferedImage> flipFilter(final int type) {
		return new BiMapper<BufferedImage, JTextPane, BufferedImage>() {
			public final BufferedImage apply(final BufferedImage source, final JTextPane component) {
				log.debug("Flipping Image");
				// Any type other than 0 flips horizontally, so unknown values never fail.
				final AffineTransform transform = type == 0? flipVertical(source) : flipHorizontal(source);
				// A null destination lets the op create a new image, so the source is left
				// unchanged.
				return new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR).filter(source, null); 
			}
		};
	}
	
	static AffineTransform flipVertical(final BufferedImage source) {
		final AffineTransform transform = new AffineTransform();
		// Scale first, then translate, so the shift is applied in the mirrored space: y becomes
		// height - y. For a height of 100, row 0 maps to 100 and row 100 maps to 0, keeping the
		// result inside the canvas.
		transform.setToScale(1, -1);
		transform.translate(0, -source.getHeight());
		return transform;
	}

	static AffineTransform flipHorizontal(final BufferedImage source) {
		final AffineTransform transform = new AffineTransform();
		// Same pattern on the x axis, so x becomes width - x. For a width of 80, column 0 maps to
		// 80.
		transform.setToScale(-1, 1);
		transform.translate(-source.getWidth(), 0);
		return transform;
	}
}
