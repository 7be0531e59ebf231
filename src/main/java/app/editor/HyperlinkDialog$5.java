package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the dialog's paste handling.
 */
final class HyperlinkDialog$5 implements ActionListener
{

  private HyperlinkDialog dialog;

  HyperlinkDialog$5(final HyperlinkDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    dialog.onPaste();
  }

}
