package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the row end, or extends the selection to it.
 */
public final class CaretRowEndAction extends TextAction {

  private final boolean select;

  public CaretRowEndAction(final String name, final boolean select) {
    super(name);
    this.select = select;
  }

  public void actionPerformed(final ActionEvent e) {
    final JTextComponent target = getTextComponent(e);
    if (target != null) {
      try {
        final int offset = target.getCaretPosition();
        final int position = Utilities.getRowEnd(target, offset);
        if (select) {
          target.moveCaretPosition(position);
        } else {
          target.setCaretPosition(position);
        }
      } catch (final BadLocationException ex) {
        // An offset outside the text has no row end; the caret stays where it is.
        target.getToolkit().beep();
      }
    }
  }
}
