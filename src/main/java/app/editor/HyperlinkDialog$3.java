package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the dialog's cancel handling.
 */
final class HyperlinkDialog$3 implements ActionListener
{

  private HyperlinkDialog dialog;

  HyperlinkDialog$3(final HyperlinkDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    dialog.onCancel(e);
  }

}
