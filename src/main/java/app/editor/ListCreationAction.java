/*
 * Opens the list-properties dialog when the caret is in a list and applies what the user chooses.
 * On that command it checks for a selected list type. It then builds a ListState from the display
 * flag, an attribute model builder, and the current list and item attributes, and subscribes a
 * ListCreationCallback to the dialog task. With no list selected, the event is left unhandled.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListSettings;
import com.lorvoria.editlive.java2.editor.lists.ListState;

import javax.swing.JTextPane;

public final class ListCreationAction {

  private ListCreationAction() {}

  public static EventListener createListener(final Editor.EditorAccess editor, final EditorController controller) {
    return new EventListener() {

      public final void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == TextEvent.LIST_PROPERTIES_ACTION) {
          EditLivePane pane;
          // When no list type is found here, the method ends without marking the event handled.
          if (ListActions.getSelectedListType((JTextPane)(pane = editor.getPane())).isPresent()) {
            AttributeModelBuilder builder = new AttributeModelBuilder(controller.getActionHandler(), pane.getLorvoriaDocument());

            // Passed to ListState as the display flag.
            boolean displayAttributes = controller.getConfig().shouldDisplayAttributes();

            EditorDocument document = pane.getLorvoriaDocument();
            ListState listInformation = ListState.of(displayAttributes, builder, ListActions.getListAttributes(pane, document), ListActions.getListItemAttributes(pane, document));
            DialogBuilder.createDialogTask(editor.getComponent(), listInformation).subscribe(createCallback(pane, editor));
            event.setHandled(true);
            return;
          }
        }
      }
    };
  }

  /**
   * Each call returns a new ListCreationCallback bound to the given pane and editor.
   */
  public static Callback<ListSettings> createCallback(EditLivePane pane, Editor.EditorAccess editor) {
    return new ListCreationCallback(editor, pane);
  }

  /**
   * Package-visible so NoListTypeTask logs through this class's logger.
   */
  static final Log log = LogFactory.getLog(ListCreationAction.class);

}
