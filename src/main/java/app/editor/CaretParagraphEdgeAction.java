package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.swing.text.TextAction;

/**
 * Moves the caret to the other edge of its paragraph: to its end, or to its start when already
 * at the end. Unless it is for the caret only, it extends the selection there instead.
 */
public final class CaretParagraphEdgeAction extends TextAction {

    private final boolean caretOnly;

    public CaretParagraphEdgeAction(String name, boolean caretOnly) {
        super(name);
        this.caretOnly = caretOnly;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTextComponent target = getTextComponent(e);
        // Paragraph elements come from StyledDocument; any other document is left alone.
        if (target == null || !(target.getDocument() instanceof StyledDocument)) {
            return;
        }
        int dot = target.getCaretPosition();
        Element paragraph = ((StyledDocument) target.getDocument()).getParagraphElement(dot);
        // A paragraph's end offset lies past its newline, so one less puts the caret before it;
        // max keeps an empty paragraph at its start. Offsets 10 to 15 give 14.
        int end = Math.max(paragraph.getStartOffset(), paragraph.getEndOffset() - 1);
        // Already at the end, a second press goes to the start.
        int edge = dot == end ? paragraph.getStartOffset() : end;
        if (caretOnly) {
            target.setCaretPosition(edge);
        } else {
            // moveCaretPosition keeps the mark, so the selection runs from it to the edge.
            target.moveCaretPosition(edge);
        }
    }
}
