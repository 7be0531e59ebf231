/*
 * Selects the word at the caret by running a begin-word caret action and then a word-end action
 * constructed with true, both on the same event.
 */
package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.TextAction;

public final class SelectWordAction extends TextAction {

    private final CaretBeginWordAction wordStartAction;
    private final CaretEndWordAction wordEndAction;

    public SelectWordAction() {
        super(DefaultEditorKit.selectWordAction);

        wordStartAction = new CaretBeginWordAction();
        wordEndAction = new CaretEndWordAction(true);
    }

    /**
     * Builds a fresh action and a synthetic ACTION_PERFORMED event whose source is the given pane,
     * so getTextComponent resolves to that pane.
     */
    public static void selectWord(final EditLivePane aecThingoo) {
        new SelectWordAction().actionPerformed(new ActionEvent(aecThingoo, ActionEvent.ACTION_PERFORMED, "selectwordaction"));
    }

    /**
     * Order matters: the start action places the caret first, and the end action then moves from
     * there.
     */
    public final void actionPerformed(final ActionEvent ae) {
        wordStartAction.actionPerformed(ae);
        wordEndAction.actionPerformed(ae);
    }
}
