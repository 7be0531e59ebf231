/*
 * Routes the bulleted, numbered and list-type commands to list changes, but only while the editor
 * is in design mode; in other modes these events are left unhandled. The bulleted and numbered
 * commands apply the default ul or ol style with the true flag inside an editor action. The
 * list-type command expects an AttributeSet as its extra object and hands it to ListTypeCallback,
 * logging an error otherwise. All three mark the event handled.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;
import com.lorvoria.editlive.mode.EditorMode;

import javax.swing.text.AttributeSet;

final class ListAction {

  private ListAction() {}

  public static EventListener createListener(final Editor.EditorAccess editor) {
    return new EventListener() {

      public final void raiseEvent(TextEvent event) {
        if (editor.getMode() == EditorMode.DESIGN) {
          if (event.getActionCommand() == TextEvent.UNORDERED_LIST_ACTION) {
            editor.runEditorAction(new ThunkAction() {

              public final void run() {
                ListActions.applyListAction(editor.getPane(), ListStyle.ulDefault, true);
              }
            });
            event.setHandled(true);
          } else
          if (event.getActionCommand() == TextEvent.ORDERED_LIST_ACTION) {
            editor.runEditorAction(new ThunkAction() {

              public final void run() {
                ListActions.applyListAction(editor.getPane(), ListStyle.olDefault, true);
              }
            });
            event.setHandled(true);
          } else
          if (event.getActionCommand() == TextEvent.LIST_TYPE_ACTION) {
            // This final copy lets the anonymous thunk include the event in its log message.
            final TextEvent textEvent = event;
            // fold sends an AttributeSet to ListTypeCallback and anything else to the logging
            // thunk. The event is marked handled in both cases.
            TypeCasts.castOrEmpty(event.getExtraObject(), AttributeSet.class).fold(new ListTypeCallback(editor, event), new ThunkAction() {

              public final void run() {
                log.error((new StringBuilder()).append("LIST_TYPE_ACTION requires an javax.swing.text.AttributeSet as its extraObject. Event: ").append(textEvent).toString());
              }

            });
            event.setHandled(true);
          }
        }
      }
    };
  }

  /**
   * Package-visible so ListTypeFailureTask logs through this same logger.
   */
  static final Log log = LogFactory.getLog(ListAction.class);

}
