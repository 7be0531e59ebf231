package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Moves the caret to an edge found from its offset (a row's or a word's start or end), or extends
 * the selection to it.
 */
abstract class CaretEdgeAction extends CaretPositionAction {

  CaretEdgeAction(final String name, final boolean select) {
    super(name, select);
  }

  /**
   * The offset of the edge at the offset in the component's text.
   */
  abstract int edge(JTextComponent c, int offset) throws BadLocationException;

  protected final void performOn(final Object o) {
    // A null target does nothing.
    if (o != null) {
      final JTextComponent target = (JTextComponent) o;
      try {
        // The edge is found from the caret's current position, not from the other end of the
        // selection.
        setCaret(target, edge(target, target.getCaretPosition()));
      } catch (final BadLocationException ex) {
        // An offset outside the text has no such edge; the caret stays where it is.
        target.getToolkit().beep();
      }
    }
  }
}
