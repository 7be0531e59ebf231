package app.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Writes the entry text into the URL field when the entry loses focus.
 */
final class HyperlinkDialog$9 extends FocusAdapter
{

  private HyperlinkDialog.EntryField entry;

  HyperlinkDialog$9(final HyperlinkDialog.EntryField entry)
  {
    this.entry = entry;
  }

  @Override
  public final void focusLost(FocusEvent e)
  {
    entry.dialog.urlField.setText(entry.currentText());
  }

}
