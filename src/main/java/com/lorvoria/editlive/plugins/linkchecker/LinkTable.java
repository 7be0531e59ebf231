/*
 * Builds the three-column link table. Column 0 has no renderer of its own, so JTable's default
 * Boolean checkbox shows the ignored flag; column 1 shows the URL; column 2 shows the status as an
 * icon drawn by the inner renderer.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.editlive.plugins.Translator;

import app.editor.ComponentFactory;
import app.editor.StyledTable;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table for showing links and their status
 */
public final class LinkTable extends StyledTable {

   /**
    * Both icons are loaded relative to LinkCheckerDialog's package and are shared by every
    * renderer instance.
    */
   public static final ImageIcon approveIcon = new ImageIcon(LinkCheckerDialog.class.getResource("approve_16.png"));
   public static final ImageIcon discardIcon = new ImageIcon(LinkCheckerDialog.class.getResource("discard_16.png"));

   // The translator.
   private final Translator translator = new Translator(LinkCheckerDialog.class);

   /**
    * setModel builds the columns from the model, so it must run before the columns are configured;
    * the model must report at least three columns or getColumn throws.
    */
   public LinkTable(final TableModel model) {
      setModel(model);
      
      // now configure the columns
      configureColumn(275, getColumnModel().getColumn(1), false, " " + translator.getString(1417));
      configureColumn(35, getColumnModel().getColumn(2), true, " " + translator.getString(13));
      configureColumn(35, getColumnModel().getColumn(0), false, "  ");
   }

   /**
    * Only the status column passes renderer as true, so only it gets a StatusCellRenderer.
    */
   private void configureColumn(int prefwidth, TableColumn column, boolean renderer, String header) {
      if (renderer) column.setCellRenderer(new StatusCellRenderer());
      column.setPreferredWidth(prefwidth);
      column.setHeaderValue(header);
   }


   /**
    * Inner class for rendering the table cells.
    */
   final class StatusCellRenderer implements TableCellRenderer {


      private LinkTable table;


      StatusCellRenderer() {
         table = LinkTable.this;
      }


      /**
       * For LinkEntries set the javax.swing.JLabel icons to the relevant status icons according the the integers assigned
       * to them. (pending = 0, valid = 1) Any other status gets the discard icon.
       */
      public final Component getTableCellRendererComponent(final JTable jtable,
                                                           final Object value,
                                                           final boolean isSelected,
                                                           boolean hasFocus,
                                                           final int row,
                                                           final int column) {
         JLabel label;
         // The cell value must be the Integer status. Pending (0) shows a blank label, valid (1)
         // shows the approve icon, and invalid (2) and ignored (3) both fall to default and show
         // the discard icon.
         switch ((Integer) value) {
            case 0:
               label = ComponentFactory.newLabel();
               break;
            case 1:
               label = ComponentFactory.newLabel(approveIcon);
               break;
            default:
               label = ComponentFactory.newLabel(discardIcon);
         }

         // A new label is built on every call, so its background is set each time to match the
         // selection.
         if (isSelected) {
            label.setBackground(table.getSelectionBackground());
         }
         else {
            label.setBackground(table.getBackground());
         }
         return label;
      }

   }
}
