package app.editor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Copies the chosen list value into the URL field.
 */
final class HyperlinkDialog$8 implements ListSelectionListener
{

  private HyperlinkDialog.ListEntry entry;

  HyperlinkDialog$8(final HyperlinkDialog.ListEntry entry)
  {
    this.entry = entry;
  }

  @Override
  public final void valueChanged(ListSelectionEvent event)
  {
    // A negative index means nothing is selected, so the URL field is left unchanged.
    if (entry.list.getSelectedIndex() < 0)
    {
      return;
    }
    entry.dialog.urlField.setText(entry.selectedValue());
  }

}
