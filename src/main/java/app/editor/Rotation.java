package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * Static helpers for rotating images by a quarter turn; the class is not meant to be instantiated.
 */
public final class Rotation {

	static final Log log = LogFactory.getLog(Rotation.class);
	
	private Rotation() {
		super();
	}

	/**
	 * One part of rotating an image. The result is of the same type as <code>BiMapper#apply(Object, Object)</code>, so this is suitable for use by
	 * <code>ImageResampler#transformImage(BiMapper)</code>.
	 * 
	 * @param type
	 *            defines the direction in which to rotate the image: <code>0</code> rotates by one positive quadrant, any other value by one negative quadrant.
	 * 
	 * @return an instance of <code>BiMapper</code> which rotates the image when <code>BiMapper#apply(Object, Object)</code> is called.
	 */
	public static BiMapper<BufferedImage, JTextPane, BufferedImage> rotationFilter(final int type) {
		return new BiMapper<BufferedImage, JTextPane, BufferedImage>() {
			public final BufferedImage apply(final BufferedImage source, final JTextPane involved) {
				log.debug("Rotating image");
				// Any type other than 0 rotates by -1 quadrant.
				final AffineTransform transform = type == 0? rotationTransform(source, 1) : rotationTransform(source, -1);
				return new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR).filter(source, null); 
			}
		};
	}
	
	static AffineTransform rotationTransform(final BufferedImage source, final int quadrant) {
		final AffineTransform transform = new AffineTransform();
		final double middleY = source.getHeight() / 2.0;
		final double middleX = source.getWidth() / 2.0;
		
		// The translate uses height then width on purpose. A quarter turn swaps the dimensions, so
		// the image centre (w/2, h/2) must land on the centre of the rotated canvas at (h/2, w/2).
		// For 200x100, the centre (100, 50) moves to (50, 100).
		transform.translate(middleY, middleX);
		transform.quadrantRotate(quadrant);
		// This runs first: it moves the source centre to the origin so the rotation turns about
		// it.
		transform.translate(-middleX, -middleY);
		return transform;
	}

}
