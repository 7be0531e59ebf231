package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the dialog's browse handling.
 */
final class HyperlinkDialog$2 implements ActionListener
{

  private HyperlinkDialog dialog;

  HyperlinkDialog$2(final HyperlinkDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    dialog.onBrowse(e);
  }

}
