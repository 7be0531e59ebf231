package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the word end, or extends the selection to it.
 */
public final class CaretEndWordAction extends CaretEdgeAction {

  public CaretEndWordAction(final boolean select) {
    // With select true the selection grows to the word end; otherwise only the caret moves.
    super(DefaultEditorKit.endWordAction, select);
  }

  /**
   * The offset of the word end at the offset in the component's text.
   */
  public static int findWordEnd(final JTextComponent c, final int offset) throws BadLocationException {
    // Throws BadLocationException when the offset lies outside the text.
    return Utilities.getWordEnd(c, offset);
  }

  int edge(final JTextComponent c, final int offset) throws BadLocationException {
    return findWordEnd(c, offset);
  }
}
