package app.editor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the entry field when the list selection changes.
 */
final class HyperlinkDialog$11 implements ListSelectionListener
{

  private HyperlinkDialog.EntryField entry;

  HyperlinkDialog$11(final HyperlinkDialog.EntryField entry)
  {
    this.entry = entry;
  }

  @Override
  public final void valueChanged(ListSelectionEvent e)
  {
    entry.update();
  }

}
