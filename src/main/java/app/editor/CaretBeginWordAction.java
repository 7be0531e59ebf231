package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the word start.
 */
public final class CaretBeginWordAction extends CaretEdgeAction {

  public CaretBeginWordAction() {
    // Never extends the selection; this action only moves the caret.
    super(DefaultEditorKit.beginWordAction, false);
  }

  /**
   * The offset of the word start at the offset in the component's text.
   */
  public static int findWordStart(final JTextComponent c, final int offset) throws BadLocationException {
    // Throws BadLocationException when the offset lies outside the text.
    return Utilities.getWordStart(c, offset);
  }

  int edge(final JTextComponent c, final int offset) throws BadLocationException {
    return findWordStart(c, offset);
  }
}
