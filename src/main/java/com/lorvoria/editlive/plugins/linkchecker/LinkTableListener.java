/*
 * Reacts to table model events by toggling ignore, revalidating an edited URL or adjusting the
 * pending count, then refreshes the dialog status.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Listens for changes to the link table model.
 */
final class LinkTableListener implements TableModelListener {

   private final LinkCheckerDialog dialog;

   LinkTableListener(LinkCheckerDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * Tells the LinkChecker to validate a link when it is edited.
    */
   public final void tableChanged(TableModelEvent e) {
      LinkTableModel model = (LinkTableModel)e.getSource();
      int column = e.getColumn();
      int row = e.getFirstRow();
      // Whole-table events carry TableModelEvent.ALL_COLUMNS (-1), match no case, and only refresh
      // the status.
      switch (column) {
         
         case 0:
            // setValueAt leaves column 0 unchanged, so the value read is the current ignored state
            // and negating it toggles it; for example, status 2 reads false and becomes 3.
            Boolean ignore = (Boolean)model.getValueAt(row, column);
            model.getLink(row).setIgnored(!ignore);
            break;
         
         case 1:
            dialog.getLinkChecker().validateLink(model.getLink(row));
            break;
            
         case 2:
            // setUrl resets status to 0 and the column 2 event fires before column 1, so the count
            // rises before the check starts and falls when the check reports.
            if (model.getLink(row).getStatus() == 0) {
               model.incrementPending();
            } else {
               model.decrementPending();
            }
            break;
      }
      dialog.updateStatus();
      if (model.getPendingCount() == 0) {
         dialog.getPendingComponent().setVisible(false);
      }
   }
}
