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
          // Acts only when the selection has a list type. Otherwise the event is left unhandled.
          if (ListActions.getSelectedListType((JTextPane)(pane = editor.getPane())).isPresent()) {
            AttributeModelBuilder builder = new AttributeModelBuilder(controller.getActionHandler(), pane.getLorvoriaDocument());

            // Despite the variable name, this is the shouldDisplayAttributes value and is passed
            // to ListState as the display flag.
            boolean hiddenAtts = controller.getConfig().shouldDisplayAttributes();
            Editor.EditorAccess access = editor;
            EditLivePane dialogParent = pane;
            AttributeModelBuilder attributeModelBuilder = builder;
            boolean displayAttributes = hiddenAtts;

            EditorDocument document = dialogParent.getLorvoriaDocument();
            // List and item attributes are read from the same document before the dialog opens.
            ListState listInformation = ListState.of(displayAttributes, attributeModelBuilder, ListActions.getListAttributes(dialogParent, document), ListActions.getListItemAttributes(dialogParent, document));
            // The chosen settings are applied in the callback once the dialog task completes, not
            // here.
            DialogBuilder.createDialogTask(access.getComponent(), listInformation).subscribe(createCallback(pane, editor));
            event.setHandled(true);
            return;
          }
        }
      }
    };
  }

  /**
   * The callback keeps the pane and editor so the settings are applied to the same pane the dialog
   * was opened from.
   */
  public static Callback<ListSettings> createCallback(EditLivePane pane, Editor.EditorAccess editor) {
    return new ListCreationCallback(editor, pane);
  }

  static final Log log = LogFactory.getLog(ListCreationAction.class);

}
