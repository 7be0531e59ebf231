/*
 * Handles both ways of inserting an image. insertImage lets the user pick a local file, runs it
 * through the controller's preprocessors, and sends an IMG tag pointing at it. showImageDialog
 * opens the image dialog with the document's base URL and sends the dialog's HTML when OK is
 * pressed. Either way, the HTML is encoded with the controller's effective charset and broadcast
 * as an insert-HTML custom text event.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTMLDocument;

public final class ImageInsertActions {
  private static final Log log = LogFactory.getLog(ImageInsertActions.class);

  private ImageInsertActions() {
  }

  public static void insertImage(EditLivePane editor, final EditorController controller) {
    // display an open dialog
    File imageFile = new LocalImageLoader(editor).loadProcessedFile(ResourceStrings.getString(90), controller.getPreProcessors());

    // No file means nothing is inserted.
    if(imageFile != null) {
      try {
        // The file's URI becomes the src, so a file /tmp/a.png yields <IMG src="file:/tmp/a.png">.
        String url = imageFile.toURI().toString();
        String html = new StringBuilder("<IMG src=\"").append(url).append("\">").toString();

        // Broadcast the encoded image HTML as a paste.
        controller.eventBroadcaster.broadcastEvent(new TextEvent(new Object(), TextEvent.CUSTOM_ACTION,
          UrlEncoder.encodeString(html, controller.getEffectiveCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION));
      } catch(Exception ex) {
        // Failures are logged and swallowed, so the caller sees no error and nothing is inserted.
        log.error("Exception while trying to insert an image.", ex);
      }
    }
  }

  public static ImageInsertDialog showImageDialog(EditLivePane editor, HTMLDocument doc, final EditorController controller) {
    // An empty string is passed when the document has no base URL.
    String baseUrl = "";
    URL base = doc.getBase();
    if(base != null) {
      baseUrl = base.toExternalForm();
    }

    final ImageInsertDialog dialog = new ImageInsertDialog(JOptionPane.getFrameForComponent(editor), controller, baseUrl);

    dialog.addOkListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        String result = dialog.getImageHtml();
        // An empty result from the dialog means there is nothing to insert, so no event is sent.
        if(!result.isEmpty()) {
          controller.eventBroadcaster.broadcastEvent(new TextEvent(dialog, TextEvent.CUSTOM_ACTION,
            UrlEncoder.encodeString(result, controller.getEffectiveCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION));
        }
      }
    });

    dialog.setVisible(true);
    return dialog;
  }
}
