package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the row start, or extends the selection to it.
 */
public final class CaretRowStartAction extends CaretEdgeAction {

  public CaretRowStartAction(final String name, final boolean select) {
    super(name, select);
  }

  int edge(final JTextComponent c, final int offset) throws BadLocationException {
    // The row start as laid out on screen, not the paragraph start; an offset outside the text
    // throws.
    return Utilities.getRowStart(c, offset);
  }
}
