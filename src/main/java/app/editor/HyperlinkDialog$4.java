package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Updates the dialog's link target.
 */
final class HyperlinkDialog$4 implements ActionListener
{

  private HyperlinkDialog dialog;

  HyperlinkDialog$4(final HyperlinkDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    dialog.updateTarget();
  }

}
