package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the word start, or extends the selection to it.
 */
public final class CaretBeginWordAction extends TextAction {

  private final boolean select;

  public CaretBeginWordAction() {
    super(DefaultEditorKit.beginWordAction);
    this.select = false;
  }

  /**
   * The offset of the word start at the offset in the component's text.
   */
  public static int findWordStart(final JTextComponent c, final int offset) throws BadLocationException {
    return Utilities.getWordStart(c, offset);
  }

  public void actionPerformed(final ActionEvent e) {
    final JTextComponent target = getTextComponent(e);
    if (target != null) {
      try {
        final int offset = target.getCaretPosition();
        final int position = findWordStart(target, offset);
        if (select) {
          target.moveCaretPosition(position);
        } else {
          target.setCaretPosition(position);
        }
      } catch (final BadLocationException ex) {
        // An offset outside the text has no word start; the caret stays where it is.
        target.getToolkit().beep();
      }
    }
  }
}
