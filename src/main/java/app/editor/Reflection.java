package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public final class Reflection {

	private static final Log log = LogFactory.getLog(Reflection.class);
	
	/** This class just holds static methods, we have nowt to say. */
	private Reflection() {
		super();
	}

	/**
	 * This is one part of adding reflection. The result is of the same type as <code>BiMapper#apply(Object, Object)</code>, so this is suitable for use
	 * by <code>ImageResampler#transformImage(BiMapper)</code>.
	 */
	public static final BiMapper<BufferedImage, JTextPane, BufferedImage> reflectionFilter = new BiMapper<BufferedImage, JTextPane, BufferedImage>() {
		public final BufferedImage apply(final BufferedImage source, final JTextPane component) {
			log.debug("Adding Reflection to image");
			return newReflector().reflect(source);
		}
	};

	static Reflector newReflector() {
		final float halftone = 0.5f;
		return new Reflector(halftone);
	}

}
