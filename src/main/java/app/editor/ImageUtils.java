package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Static helpers for image elements in the editor document and for creating, encoding and
 * classifying images.
 */
public final class ImageUtils {
  private static final Log log = LogFactory.getLog(ImageUtils.class);

  private ImageUtils() {
  }

  /**
   * Returns the Element of the image that is directly selected, if any. If there is more
   * than one element selected, or if the selection is not over an image, this method
   * will return null.
   *
   * @param editor
   * @return the only selected Element, or null
   */
  public static Element getSelectedImage(JTextPane editor) {
    final Element selectedImage;
    final int selectionStart = editor.getSelectionStart();
    final int selectionEnd = editor.getSelectionEnd();

    // If nothing is selected, there is no current selected image
    if(selectionStart == selectionEnd) {
      return null;
    }

    // Check the only active element
    final Element dotElement = ((EditorCaret)editor.getCaret()).getFirstElement();
    // Only the element at the selection's start is examined, so a selection spanning several
    // elements is judged by that one element.
    boolean isImage = dotElement.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG;

    // Make sure the whole element is selected.
    if(isImage) {
      final int startOffset = dotElement.getStartOffset();
      final int endOffset = dotElement.getEndOffset();
      // Each selection end must sit on one of the element's boundaries. This accepts both forward
      // and backward selections over exactly the image.
      isImage = (selectionStart == startOffset || selectionStart == endOffset) &&
        (selectionEnd == startOffset || selectionEnd == endOffset);
    }
    selectedImage = isImage ? dotElement : null;

    return selectedImage;
  }

  /**
   * Replaces the element's attributes with the given ones. Width and height are always listed as
   * names to remove, so they are cleared unless supplied again.
   */
  public static void applyAttributes(
    final Element element, final Map<Object, Object> attributes, DocumentModifier modifier) {
    List names = new ArrayList(attributes.size() + 2);
    names.add(HTML.Attribute.WIDTH);
    names.add(HTML.Attribute.HEIGHT);

    MutableAttributeSet set = new AttributeSetImpl();

    for(Map.Entry<Object, Object> entry : attributes.entrySet()) {
      Object key = entry.getKey();
      Object value = entry.getValue();
      // A value of "blank" still puts its key in the names list but adds no value, so that
      // attribute is removed.
      if(!"blank".equals(value)) {
        set.addAttribute(key, value);
      }
      names.add(key);
    }

    modifier.setElementAttributes(element, set, names);
  }

  /**
   * <p>Creates a <code>BufferedImage</code> of the given width, height and transparency.
   * If the transparency is <code>Transparency.TRANSLUCENT</code>, the returned image
   * will have type <code>BufferedImage.TYPE_INT_ARGB</code>, otherwise
   * the image type will always be <code>BufferedImage.TYPE_INT_RGB</code>.</p>
   *
   * @param width width
   * @param height height
   * @param transparency one of <code>Transparency.OPAQUE</code>
   * or <code>Transparency.TRANSLUCENT</code>
   * @return a BufferedImage with the given width and height
   *
   */
  public static BufferedImage createBufferedImage(int width, int height, int transparency) {
    // Any transparency other than TRANSLUCENT, including BITMASK, gets an opaque RGB image.
    int biType = (transparency == Transparency.TRANSLUCENT)
      ? BufferedImage.TYPE_INT_ARGB
      : BufferedImage.TYPE_INT_RGB;
    return new BufferedImage(width, height, biType);
  }

  /**
   * Tests whether the specified formatName string is one of the supported image
   * formats: gif, jpeg, jpg, tiff, png or bmp (case-insensitive).
   *
   * @param formatName string expected to represent the name of an image format
   * @return true if the string is the name of a known image format
   */
  public static boolean isImageFormat(String formatName) {
    boolean isImage = false;

    if(formatName != null) {
      // Matching is case-insensitive, so "PNG" and "Jpg" both count. Null returns false.
      String ft = formatName.toLowerCase();
      isImage = "gif".equals(ft) || "jpeg".equals(ft) || "jpg".equals(ft) ||
        "tiff".equals(ft) || "png".equals(ft) || "bmp".equals(ft);
    }

    return isImage;
  }
  /**
   * Maps each "file:" URL found in the given tag attributes to the elements
   * that use it.
   *
   * @param doc the document to search
   * @param tagAttrMap a map of the required tag/attribute names (eg. HTML.Tag.IMG and HTML.Attribute.SRC
   * @return a map of file URLs to elements.
   */
  public static Map<String, Collection<Element>> collectFileImages(Document doc, Map<HTML.Tag, HTML.Attribute> tagAttrMap) {
    Map<String, Collection<Element>> result = new HashMap<String, Collection<Element>>();
    Element el;
    // Walks every element in document order. An element is added at most once per URL, because the
    // collections are sets.
    for(ElementIterator iterator = new ElementIterator(doc); (el = iterator.next()) != null;) {
      AttributeSet attributes = el.getAttributes();
      HTML.Tag tag = ElementUtils.getTagFromAttributes(attributes);
      if(tagAttrMap.containsKey(tag)) {
        HTML.Attribute attr = tagAttrMap.get(tag);
        String ref = null;

        if(attributes.isDefined(attr)) {
          String value = (String)attributes.getAttribute(attr);
          // The "file:" prefix check ignores case. Undefined, null and other-scheme values are
          // skipped.
          if(value != null && value.toLowerCase().startsWith("file:")) {
            ref = value;
          }
        }

        if(ref != null) {
          Collection<Element> elems = result.get(ref);
          if(elems == null) {
            elems = new HashSet<Element>();
            result.put(ref, elems);
          }
          elems.add(el);
        }
      }
    }
    return result;
  }

  /**
   * Waits until the given image has finished loading.
   *
   * @param image the image to load and wait for
   * @return the media tracker used to load the image.
   */
  public static MediaTracker loadImage(Image image) {
    // A null image returns null without waiting.
    MediaTracker tracker = null;
    if(image != null) {
      // MediaTracker needs a component; a bare one is enough.
      Component component = new Component() {
      };
      tracker = new MediaTracker(component);
      tracker.addImage(image, 0);

      try {
        // Blocks the calling thread until loading ends. On interrupt, the error is logged and the
        // tracker is returned anyway, possibly before loading has finished.
        tracker.waitForID(0);
      } catch(InterruptedException ex) {
        log.error("Error while waiting for image to load", ex);
      }
    }
    return tracker;
  }

  public static int getImageType(String formatName) {
    // A null or blank format falls back to opaque RGB, the same as JPEG. Every other named format
    // gets premultiplied ARGB.
    int imageType = BufferedImage.TYPE_INT_RGB;

    if(!TextUtils.isNullOrBlank(formatName)) {
      String trimmedFormatName = formatName.trim();
      if("jpg".equalsIgnoreCase(trimmedFormatName) || "jpeg".equalsIgnoreCase(trimmedFormatName)) {
        imageType = BufferedImage.TYPE_INT_RGB;
      } else {
        imageType = BufferedImage.TYPE_INT_ARGB_PRE;
      }
    }

    return imageType;
  }

  /**
   * Returns true when the image can be written in the given format without losing its alpha.
   * Anything that is not a BufferedImage returns false, and a blank format returns true.
   */
  public static boolean isOpaqueCompatible(Image image, String format) {
    if(!(image instanceof BufferedImage)) {
      return false;
    }
    if(TextUtils.isNullOrBlank(format)) {
      return true;
    }
    BufferedImage bufferedImage = (BufferedImage)image;
    boolean isOpaque = bufferedImage.getColorModel().getTransparency() == Transparency.OPAQUE;
    boolean isOpaqueType = getImageType(format) == BufferedImage.TYPE_INT_RGB;

    // A non-opaque image cannot be stored in an opaque-only format
    if(!isOpaque && isOpaqueType) {
      return false;
    }

    // Premultiplied images are reported as incompatible even when the format allows alpha.
    if(!bufferedImage.isAlphaPremultiplied()) {
      return true;
    } else {
      return false;
    }
  }

  public static byte[] encodeImage(final RenderedImage image, final String format) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      // If no writer exists for the format, ImageIO.write returns false instead of throwing, so an
      // empty array comes back.
      ImageIO.write(image, format, os);
    } catch(IOException e) {
      // this is just turning a checked exception into an unchecked exception
      // we don't really need to retain the checked exception now since we're
      // just wrapping the byte output stream, which doesn't throw anything
      throw new RuntimeException(e);
    }
    return os.toByteArray();
  }
}
