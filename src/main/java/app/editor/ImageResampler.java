/*
 * Rewrites image elements so their src points at newly produced image files. resampleImages scales
 * copied images to the width and height declared on their elements. transformImage first scales
 * the element the image manager returns to its declared size, then applies a given BiMapper to it.
 * Both paths load the image through ImageLoader, convert it to a BufferedImage, and write the
 * result through ImageCache. They then wait for AsyncImageWriter's pending writes and set the
 * element's src to the new file's URI through the DocumentModifier.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ImageManager;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ImageResampler {
	private static final Log log = LogFactory.getLog(ImageResampler.class);
	private final JTextPane textPane;
	private final DocumentManager documentManager;
	private final ImageManager imageManager;

	private final ImageCache imageStore;
	private final ImageLoader imageLoader;
	private final DocumentModifier documentModifier;
	
	public ImageResampler(JTextPane pane, DocumentModifier modifier, DocumentManager model, ImageManager manager, CacheManager cache) {
		textPane = pane;
		documentManager = model;
		imageManager = manager;
		documentModifier = modifier;
		// The image store and the loader are built over the same cache manager.
		imageStore = new ImageCache(cache);
		imageLoader = new ImageLoader(model, cache);
	}
	
	public final void resampleImages(PendingImages pendingImages) {
		// First, get the images we are going to need
		Set<String> resampled = pendingImages.getCopiedUrls();
		// Returns early when nothing was copied, without querying the image manager.
		if (resampled.isEmpty()) {
			return;
		}
		
		Map<String, Collection<Element>> availableImages = imageManager.getLocalFilesWithAttributes(Collections.singletonMap(HTML.Tag.IMG, HTML.Attribute.SRC));

		for (String src : resampled) {
			if (availableImages.containsKey(src)) {
				final Collection<Element> available = availableImages.get(src);
				// When several elements share one src, only the first element in the collection is
				// rewritten.
				if (available.size() > 1) {
					log.debug("WARNING: Image resampling with multiple matching URLs in the document.  Only the first will be updated.");
				}
				
				resample(src, available.iterator().next());
			}
		}
		
	}

	private void resample(final String src, final Element imageElement) {
		try {
			final ElementInfo imageInfo = documentManager.getElementInfo(imageElement);
			final int width = imageInfo.getAttributeAsInt(HTML.Attribute.WIDTH);
			final int height = imageInfo.getAttributeAsInt(HTML.Attribute.HEIGHT);
			log.debug("Resampling " + src + " to " + width + " x " + height);
			
			// Waits for pending background writes before loading, so an image still being written
			// is complete when it is read.
			AsyncImageWriter.awaitWriters();
			final Image image = imageLoader.loadImage(src);
			// A missing image or output file fails here and is reported below.
			final File outFile = image == null ? null : resample(src, image, width, height, true);
			String outUri = outFile.toURI().toString();

			SimpleAttributeSet newAttributes = new SimpleAttributeSet();
			newAttributes.addAttribute(HTML.Attribute.SRC, outUri);
			// The empty list means no attributes are passed besides the new src.
			documentModifier.setElementAttributes(imageElement, newAttributes, Collections.<Object>emptyList());
		} catch (Exception e) {
			log.error("Unable to resize image: " + src, e);
		}
	}

	/**
	 * Retries the mapper once after an OutOfMemoryError; a second one propagates to the caller.
	 */
	static private BufferedImage applyTransform(BufferedImage before, BiMapper<BufferedImage, JTextPane, BufferedImage> ValueMapper, JTextPane textPane) throws OutOfMemoryError {
		try {
			return ValueMapper.apply(before, textPane);
		} catch (OutOfMemoryError ex) {
			log.debug("Out of memory while transforming, trying a second time");
			return ValueMapper.apply(before, textPane);
		}	
	}

	public final void transformImage(BiMapper<BufferedImage, JTextPane, BufferedImage> ValueMapper) {
		Element imageElement = imageManager.getImageElement();
		if (imageElement != null) {
			String src = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);
			Image image = imageLoader.loadImage(src);
			
			String imageType = guessImageType(src);
			
			// Scaling to the declared size first means the transform works on the displayed size,
			// not the full original. A missing dimension follows the declared one in the image's own
			// proportions, as the image is shown.
			if (imageElement.getAttributes().isDefined(HTML.Attribute.WIDTH) || imageElement.getAttributes().isDefined(HTML.Attribute.HEIGHT)) {
				// first resize down to what width and height are defined or known.
				ElementInfo info = documentManager.getElementInfo(imageElement); 
				final int width = imageElement.getAttributes().isDefined(HTML.Attribute.WIDTH) ? info.getAttributeAsInt(HTML.Attribute.WIDTH) : -1;
				final int height = imageElement.getAttributes().isDefined(HTML.Attribute.HEIGHT) ? info.getAttributeAsInt(HTML.Attribute.HEIGHT) : -1;
				// A missing dimension keeps the image's proportions: a 400 x 200 image with width
				// 100 and no height gets round(200 * 100 / 400) = 50.
				image = scaleImage(
					image,
					width >= 0 ? width : Math.round((float) image.getWidth(null) * height / image.getHeight(null)),
					height >= 0 ? height : Math.round((float) image.getHeight(null) * width / image.getWidth(null)),
					imageType
				);
			}
			
			BufferedImage rounded = Images.toBufferedImage(image, textPane, imageType);
			
			try {
				// Any failure from here on, including a second out-of-memory, is only logged at
				// debug level, and the element is left unchanged.
				rounded = applyTransform(rounded, ValueMapper, textPane);
				
				final File outFile = imageStore.writeDataImage(src, rounded, textPane);
				AsyncImageWriter.awaitWriters();

				String href = outFile.toURI().toString();
				SimpleAttributeSet newAttributes = new SimpleAttributeSet();
				newAttributes.addAttribute(HTML.Attribute.SRC, href);
				// Unlike resample, this passes the HTML and CSS width and height in the list
				// argument alongside the new src.
				documentModifier.setElementAttributes(imageElement, newAttributes, FixedLists.<Object>listOf(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT));
			} catch (Throwable e) {
				log.debug("Unable to transform image", e);
			}
		}
	}
	
	public final File resample(String baseName, Image image, int width, int height, boolean cache) {
		String imageType = ImageCache.getImageExtension(baseName);
	    Image scaledImage = scaleImage(image, width, height, imageType);
		File outFile;
		// When cache is true the file goes to the data image store; otherwise it is written as a
		// temporary file.
		if (cache) {
			outFile = imageStore.writeDataImage(baseName, scaledImage, textPane);
		} else {
			outFile = imageStore.writeImageToTemp(baseName, scaledImage, textPane);
		}
		// The file is returned only after all pending background writes have finished.
		AsyncImageWriter.awaitWriters();
		
		return outFile;
	}

	private Image scaleImage(Image image, int width, int height, final String imageType) {
		try {
			final BufferedImage bufferedImage = Images.toBufferedImage(image, textPane, imageType);
	    	final BiMapper<BufferedImage, JTextPane, BufferedImage> resizer = ImageResizer.create(width, height, imageType);
	    	return applyTransform(bufferedImage, resizer, textPane);
		} catch (OutOfMemoryError ex) {
			log.error("Unable to resize image, out of memory", ex);
			// When out of memory, the caller gets the original image back unscaled.
			return image;
		}
	}
	
	private String guessImageType(final String imageName) {
		String imageType = "jpg";
		int suffix = imageName.lastIndexOf('.');
		// The text after the last dot is used, lowercased: "photo.PNG" gives "png". "photo",
		// "photo." and ".png" all fall back to "jpg".
		if (suffix > 0 && suffix < imageName.length() - 1) { imageType = imageName.substring(suffix + 1).toLowerCase(); }
		return imageType;
	}
	
}
