/*
 * Opens a properties dialog for the image selected in the editor pane and writes the edited
 * attributes back. The listener reacts only to the image-properties command. It finds the selected
 * image, copies its attributes except two keys into a table, and shows the dialog. On a zero
 * result it applies the dialog's attributes inside an editor action. The event is marked handled
 * in every branch of that command, including when no image is selected or the element is a custom
 * tag.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

final class ImagePropertiesAction {

  private static final Log log = LogFactory.getLog(ImagePropertiesAction.class);

  private ImagePropertiesAction() {
  }

  public static EventListener createListener(final Editor.EditorAccess editorAccess, final EditorController controller) {
    return new EventListener() {

      public final void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == TextEvent.IMAGE_PROPERTIES_ACTION) {
          Element imageElement;
          final EditLivePane pane;
          // The pane is kept in a final local so the window listener below can refocus it after
          // the dialog closes.
          if ((imageElement = ImageUtils.getSelectedImage(pane = editorAccess.getPane())) == null) {
            log.error("Image properties selected with no image available.");
          } else {
            // The dialog is given this separate table, not the element's own AttributeSet.
            Hashtable copiedAttribs = new Hashtable(10);
            AttributeSet attribs = imageElement.getAttributes();

            // Custom-tag elements are only logged; no dialog opens, but the event is still marked
            // handled.
            if (ElementUtils.hasCustomTagId(imageElement)) {
              log.error("Attempting to edit properties of a custom tag via image properties.");
            } else {
              for (Enumeration<?> en = attribs.getAttributeNames(); en.hasMoreElements();) {
                Object key = en.nextElement();
                String keyString = key.toString();
                // The "name" and "a" keys are left out of the table the dialog receives.
                if (!"name".equals(keyString) && !"a".equals(keyString)) {
                  final Object value = attribs.getAttribute(key);
                  copiedAttribs.put(key, value);
                }
              }

              final Frame frame = JOptionPane.getFrameForComponent(editorAccess.getComponent());
              // String.valueOf turns a null base into the text "null" instead of throwing.
              final String editorLocation = String.valueOf(pane.getLorvoriaDocument().getBase());
              final ActionManager hyperlinkActionHandler = controller.getActionHandler();
              final EditorDocument document = controller.getEditor().getDocument();
              final ImagePropertiesDialog dialog = new ImagePropertiesDialog(frame, copiedAttribs, editorLocation, hyperlinkActionHandler, document);
              dialog.addWindowListener(new WindowAdapter() {

                // Returns focus to the editor pane however the dialog was closed.
                public final void windowClosed(WindowEvent e) {
                  pane.requestFocus();
                }

              });
              dialog.setVisible(true);
              // Only a result of zero changes the image. The update is wrapped in a ThunkAction
              // and handed to runEditorAction.
              if (dialog.getResult() == 0) editorAccess.runEditorAction(new ThunkAction() {

                public final void run() {
                  // Writes through the editor's document modifier onto the same element that was
                  // selected before the dialog opened.
                  ImageUtils.applyAttributes(imageElement, dialog.getAttributes(), editorAccess.getDocumentModifier());
                  // Broadcast only when isResized() is true, and only after the new
                  // attributes are applied.
                  if (dialog.isResized()) controller.eventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.IMAGE_RESIZED, imageElement));
                }
              });
            }
          }
          event.setHandled(true);
        }
      }

    };
  }

}
