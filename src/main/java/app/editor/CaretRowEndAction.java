package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the row end, or extends the selection to it.
 */
public final class CaretRowEndAction extends CaretEdgeAction {

  public CaretRowEndAction(final String name, final boolean select) {
    super(name, select);
  }

  int edge(final JTextComponent c, final int offset) throws BadLocationException {
    // The row end as laid out on screen, not the paragraph end; an offset outside the text throws.
    return Utilities.getRowEnd(c, offset);
  }
}
