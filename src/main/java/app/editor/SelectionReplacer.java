package app.editor;

import java.awt.event.ActionEvent;

/**
  * {@link SelectionReplacer} is an object that replaces the current selection
  * with a given {@link ThesaurusWord}.
  *
  */
public final class SelectionReplacer {

    private final EditLivePane editor;

    public SelectionReplacer(EditLivePane editor) {
        this.editor = editor;
    }

    public final void replace(ThesaurusWord word) {
        // Empty text leaves the document untouched.
        if (!word.toString().isEmpty()) {
            // The word at the caret is selected first, so the replacement covers the whole word.
            new SelectWordAction().actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "selectwordaction"));
            editor.replaceSelection(word.getWord());
        }
    }
}
