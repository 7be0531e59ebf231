package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.TextAction;

/**
 * Selects the current line by moving the caret to the line start and then
 * extending the selection to the line end.
 *
 */
public final class SelectLineAction extends TextAction {

    /**
     * The start action must not extend and the end action must, so running them in order selects
     * the line.
     */
    private Action startAction = new CaretRowStartAction("Editor line selection start", false);
    private Action endAction = new CaretRowEndAction("Editor line selection end", true);


    public SelectLineAction() {
        super(DefaultEditorKit.selectLineAction);
    }

    public final void actionPerformed(final ActionEvent ae) {
        startAction.actionPerformed(ae);
        endAction.actionPerformed(ae);
    }
}
