package com.lorvoria.editlive.plugins.linkchecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.editor.Dispatch;
import app.editor.ThunkAction;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Implementation of a TableModel that provides access to certain links only.
 */
public final class LinkTableModel extends AbstractTableModel implements Observer {
   
   private List<LinkEntry> links;
   private int pendingCount;

   public LinkTableModel(List<LinkEntry> links) {
      this.links = filterLinks(links, false);
   }
   
   /**
    * This constructor is used to create an empty model.
    */
   public LinkTableModel() {
      this.links = new ArrayList<LinkEntry>();
   }
   
   /**
    * This method ensures that the relevant elements in the table are repainted
    * whenever a LinkEntry becomes valid.
    */
   public final void update(final Observable obs, final Object oLink) {
      // Called on the validation thread, so the work is handed to the event thread, where the table
      // reads the rows and the pending count. The entry passed in is expected to be a LinkEntry.
      final LinkEntry link = (LinkEntry)oLink;
      Dispatch.runLater(new ThunkAction() {
         public final void run() {
            // If the link is already in the table, notify the table that it has updated.
            int i = links.indexOf(link);
            if(i >= 0) {
               // Column 2 is the status column; repainting it shows the new icon.
               fireTableCellUpdated(i, 2);

            // If it's a new link, add it if it's broken.
            } else {
               // A result for an entry not in the table counts as one finished pending check; the count
               // never drops below zero.
               decrementPending();
               if (link.getStatus() == 2) {
                  // Only broken results add a row; valid links that were not edited stay out of the
                  // table.
                  links.add(link);
               }
               fireTableChanged(new TableModelEvent(LinkTableModel.this));
            }
         }
      });
   }

   public final int getPendingCount() {
      return pendingCount;
   }
   
   public final void incrementPending() {
      pendingCount++;
   }
   
   public final void decrementPending() {
      if (pendingCount > 0) pendingCount--;
   }

   public final int getColumnCount() {
      return 3;
   }

   public final int getRowCount() {
      return links.size();
   }

   public final Object getValueAt(final int row, final int column) {
      if (row < getRowCount()) {
         LinkEntry link = links.get(row);
         switch (column) {
            // Column 0 is true when the entry is ignored.
            case 0: return link.getStatus() == 3;
            case 1: return link.getUrl();
            case 2: return link.getStatus();
         }
      }
      // A row past the end gives a blank string instead of throwing.
      return " ";
   }

   public final void setValueAt(final Object aValue, final int row, final int column) {
      if (column == 1) {
         LinkEntry link = getLink(row);
         link.setUrl((String)aValue);
         // The edit sets the status back to pending, so the status cell is also repainted.
         fireTableCellUpdated(row, 2);
      }
      // This event goes to LinkTableListener; for column 1 it starts a new check and for column 0
      // it toggles ignore.
      fireTableCellUpdated(row, column);
   }

   public final boolean isCellEditable(final int row, final int column) {
      return column == 1 || column == 0;
   }

   public final Class<?> getColumnClass(final int column) {
      switch (column) {
         case 0: return Boolean.class;
         case 2: return Integer.class;
         default: return String.class;
      }
   }


   private List<LinkEntry> filterLinks(List<LinkEntry> linksToFilter, boolean checkFixIt)
   {
      List<LinkEntry> brokenLinks = new ArrayList<LinkEntry>();

      // A fresh filter resets the pending count, but a refresh adds to it, so pending entries can
      // be counted twice.
      if (!checkFixIt) pendingCount = 0;

      for(LinkEntry link : linksToFilter) {
         int state = link.getStatus();

         // Add if the link is invalid OR pending but edited OR valid but edited
         if (state == 2 || (state == 0 && link.isEdited()) ||
               ((state == 1 && link.isEdited())))
         {
            brokenLinks.add(link);
         }

         // Pending entries are counted even when they are not kept in the list.
         if (state == 0) {
            pendingCount++;
         }
      }

      // Get ready to return the new list
      return brokenLinks;
   }

   public final void refreshLinks() {
      links = filterLinks(links, true);
      fireTableChanged(new TableModelEvent(this));
   }

   public final LinkEntry getLink(int row) {
      return links.get(row);
   }

   public final int countBroken() {
      int broken = 0;
      for (LinkEntry link : links)
      {
         if (link.getStatus() == 2) {
            broken++;
         }
      }
      return broken;
   }
}
