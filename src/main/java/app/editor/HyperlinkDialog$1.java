package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the dialog's OK handling.
 */
final class HyperlinkDialog$1 implements ActionListener
{

  private HyperlinkDialog dialog;

  HyperlinkDialog$1(final HyperlinkDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    dialog.onOk(e);
  }

}
