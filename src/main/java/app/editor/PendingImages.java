/*
 * Listens for image-resized events and points each resized image element at a local copy of its
 * image. The copy is written through ImageCache.writeDataImage, and its file URL is stored in
 * copiedUrls and set as the element's new src attribute.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.Image;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Copy images added to the document to local files and record the copies.
 */
public final class PendingImages implements EventListener {

  private static final Log log = LogFactory.getLog(PendingImages.class);
  private final JTextPane textPane;
  private final DocumentModifier documentModifier;
  private final ImageLoader imageLoader;
  private final ImageCache tempImageWriter;
  private final Set<String> copiedUrls = new HashSet<String>();

  public PendingImages(JTextPane textPane, DocumentModifier documentModifier, ImageLoader imageLoader,
      ImageCache tempImageWriter) {
    this.textPane = textPane;
    this.documentModifier = documentModifier;
    this.imageLoader = imageLoader;
    this.tempImageWriter = tempImageWriter;
  }

  @Override
  public final void raiseEvent(TextEvent event) {
    // Other events are ignored; the command is compared by reference.
    if (event.getActionCommand() == TextEvent.IMAGE_RESIZED) {
      Element imgElement = (Element) event.getExtraObject();
      String imageURL = (String) imgElement.getAttributes().getAttribute(HTML.Attribute.SRC);
      try {
        String newUrl = null;
        // The set holds the URLs of copies made here, so an element whose src is already such a
        // copy is not copied again and keeps its attributes.
        if (!copiedUrls.contains(imageURL)) {
          Image image = imageLoader.loadImage(imageURL);
          File file = tempImageWriter.writeDataImage(imageURL, image, textPane);
          newUrl = file.toURI().toString();
          copiedUrls.add(newUrl);
        }
        if (newUrl != null) {
          SimpleAttributeSet as = new SimpleAttributeSet();
          as.addAttribute(HTML.Attribute.SRC, newUrl);
          documentModifier.setElementAttributes(imgElement, as, Collections.emptySet());
        }
      } catch (Exception e) {
        log.debug("Unable to copy image for resampling", e);
      }
    }
  }

  /**
   * Returns the live set, not a copy.
   */
  public final Set<String> getCopiedUrls() {
    return copiedUrls;
  }
}
