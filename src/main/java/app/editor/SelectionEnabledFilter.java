/*
 * Caches the editor pane once it is available. On each current-element update, it sets its enabled
 * state to the predicate's verdict for that pane.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Recomputes its enabled state from a predicate over the editor pane when event 207 is raised.
 */
public final class SelectionEnabledFilter extends ToggleableFilter {
    private final EditorController editor;
    private final Mapper<EditLivePane, Boolean> predicate;
    private EditLivePane selection;

    public SelectionEnabledFilter(EditorController editor, Mapper<EditLivePane, Boolean> predicate,
                                  boolean initialEnablement) {
      super(initialEnablement);
      this.editor = editor;
      this.predicate = predicate;
    }

    @Override
    public final void raiseEvent(TextEvent event) {
      // The pane is fetched once, at the first event where the controller has an editor, and
      // reused afterwards. Events before that leave the state unchanged.
      if ((this.selection == null) && (this.editor.getEditor() != null)) {
        this.selection = this.editor.getEditor().getEditorPane();
      }
      EditLivePane selection = this.selection;
      if ((event.getActionCommand() == TextEvent.CURRENT_ELEMENT_UPDATE)
              && (selection != null)) {
        setEnabled(predicate.apply(selection));
      }
    }
}
