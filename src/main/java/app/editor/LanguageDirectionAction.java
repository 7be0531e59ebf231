/*
 * Handles the content-language event by reading its extra object as a ConfigBundle. With a bundle,
 * LangDirConfigCallback applies the bundle's language and direction; otherwise LangDirFallbackTask
 * clears them. An instance only carries the editor, pane and modifier, which those helpers read
 * through its package-visible fields. findAttributeValue is shared with the two LangDir formatting
 * actions.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigBundle;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;

import javax.swing.text.AttributeSet;

public final class LanguageDirectionAction {

  private LanguageDirectionAction(Editor.EditorAccess editor, EditLivePane pane, OperationDocumentModifier editorContext) {
    this.editor = editor;
    this.pane = pane;
    this.editorContext = editorContext;
  }

  public static Maybe<String> findAttributeValue(AttributeSet attributes, Object key) {
    // isDefined checks this set only, not its resolve parent. A defined value is returned as text
    // through String.valueOf.
    if (attributes.isDefined(key)) return Maybe.some(String.valueOf(attributes.getAttribute(key)));
    else return Maybe.empty();
  }

  public static EventListener createListener(EditLivePane pane, OperationDocumentModifier editorContext, Editor.EditorAccess editor) {
    final LanguageDirectionAction action = new LanguageDirectionAction(editor, pane, editorContext);
    return new EventListener() {

      public final void raiseEvent(TextEvent event) {
        switch (event.getActionCommand()) {
          case TextEvent.CHANGE_CONTENT_LANG: 
            TypeCasts.castOrEmpty(event.getExtraObject(), ConfigBundle.class).consume(new LangDirConfigCallback(action), new LangDirFallbackTask(action));
            // The event is marked handled whether or not a bundle was present.
            event.setHandled(true);
            break;
        }
      }
    };
  }

  final Editor.EditorAccess editor;
  final EditLivePane pane;
  final OperationDocumentModifier editorContext;
}
