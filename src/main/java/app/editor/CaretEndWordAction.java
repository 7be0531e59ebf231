package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the word end, or extends the selection to it.
 */
public final class CaretEndWordAction extends TextAction {

  private final boolean select;

  public CaretEndWordAction(final boolean select) {
    super(DefaultEditorKit.endWordAction);
    this.select = select;
  }

  /**
   * The offset of the word end at the offset in the component's text.
   */
  public static int findWordEnd(final JTextComponent c, final int offset) throws BadLocationException {
    return Utilities.getWordEnd(c, offset);
  }

  public void actionPerformed(final ActionEvent e) {
    final JTextComponent target = getTextComponent(e);
    if (target != null) {
      try {
        final int offset = target.getCaretPosition();
        final int position = findWordEnd(target, offset);
        if (select) {
          target.moveCaretPosition(position);
        } else {
          target.setCaretPosition(position);
        }
      } catch (final BadLocationException ex) {
        // An offset outside the text has no word end; the caret stays where it is.
        target.getToolkit().beep();
      }
    }
  }
}
