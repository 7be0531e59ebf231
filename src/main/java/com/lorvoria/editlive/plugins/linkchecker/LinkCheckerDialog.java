package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ComponentFactory;
import app.editor.DialogButtonPanel;
import app.editor.GridBagConstraintsSetter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;

public class LinkCheckerDialog extends JDialog {

   private static final Log log = LogFactory.getLog(LinkCheckerDialog.class);

   // Animation component
   private static ImageIcon downloadingIcon =
         new ImageIcon(LinkCheckerDialog.class.getResource("downloading.gif"));

   /**
    * The plugin itself
    */
   LinkChecker linkChecker;

   /**
    * The table that displays the links to the user
    */
   final LinkTable linkTable;

   /**
    * Content pane for the dialog
    */
   private Container contentPane;

   /**
    * Label at the bottom to show status to the user
    */
   private JLabel statusLabel;

   /**
    * Button to allow the user to ignore and merge (if necessary) selected
    * links.
    */
   private JButton ignoreButton;

   /**
    * The panel holding the cancel and apply buttons
    */
   private JPanel buttonPanel;

   /**
    * Animation component
    */
   private JComponent pendingComponent;

   /**
    * Message label shown in place of the table
    */
   private JLabel messageLabel;

   /**
    * Table model of the certain links.
    */
   private final LinkTableModel tableModel;

   /**
    * Scolling functionality for the table
    */
   private JScrollPane tableScroll;

   /**
    * Action listener that listens to the ignore button
    */
   private IgnoreListener ignoreListener;

   /**
    * Listener on the Table
    */
   private LinkTableListener modelListener;

   /**
    * The translator.
    */
   private final Translator translator = new Translator(LinkCheckerDialog.class);

   /**
    * A list of all the button listeners
    */
   private final DialogButtonPanel listenerList = new DialogButtonPanel(this);

   /**
    * Creates the dialog
    */
   public LinkCheckerDialog(Frame frame, LinkChecker linkChecker, LinkTableModel tableModel) {
      super(frame);
      log.debug("Initializing LinkChecker Dialog");
      
      // Disposing on close does not stop the checker; stopping depends on the cancel listener
      // deleting observers.
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.setTitle(translator.getString(12));

      // set the link checker
      this.linkChecker = linkChecker;

      // try initialize of links
      linkChecker.tryInitialize();

      contentPane = getContentPane();

      // set the table model
      this.tableModel = tableModel;

      // create the action listeners
      linkTable = new LinkTable(tableModel);
      ignoreListener = new IgnoreListener();
      modelListener = new LinkTableListener(this);

      // Create grid bag
      contentPane.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      GridBagConstraintsSetter gbh = new GridBagConstraintsSetter(gbc);

      // Configure table
      linkTable.setShowHorizontalLines(false);
      linkTable.setShowVerticalLines(false);
      linkTable.setRowHeight(35);
      linkTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      tableModel.addTableModelListener(modelListener);

      // Populate scroll bars
      tableScroll = new JScrollPane(linkTable);
      tableScroll.setPreferredSize(new Dimension(500, 263));

      // Add the scrolling table
      linkTable.setAlignmentX(Component.LEFT_ALIGNMENT);
      // The message label is added with the same constraints, so it takes the table's grid cell
      // when the table is removed.
      gbh.configure(0, 0, 1, 19, 3, 1, 1.0, 0.9, null);
      contentPane.add(tableScroll, gbc);

      // Set up the message shown in place of the table.
      String message = translator.getString(1);
      messageLabel = ComponentFactory.newLabel(message, 0);
      messageLabel.setPreferredSize(new Dimension(500, 263));
      messageLabel.setBorder(BorderFactory.createEtchedBorder());
      contentPane.add(messageLabel, gbc);
      // Hidden until updateStatus finds no broken and no pending links.
      messageLabel.setVisible(false);

      // Add the status
      statusLabel = ComponentFactory.newLabel();
      statusLabel.setName("statusMessage");
      statusLabel.setSize(this.getWidth(), 20);
      gbh.configure(0, 1, 2, 25, 3, 1, 0.9, 0.1, new Insets(10, 7, 5, 10));
      gbc.ipadx = 10;
      contentPane.add(statusLabel, gbc);

      // Add the animation
      pendingComponent = ComponentFactory.newLabel(LinkCheckerDialog.downloadingIcon);
      pendingComponent.setName("pendingIcon");
      // The pending animation is visible only while the model still counts pending checks.
      if (tableModel.getPendingCount() <= 0) {
         pendingComponent.setVisible(false);
      }
      gbh.configure(2, 1, 0, 26, 1, 1, 0.1, 0.1, new Insets(10, 0, 10, 0));
      contentPane.add(pendingComponent, gbc);

      // Get panel that holds ok/cancel and add
      buttonPanel = listenerList.buildDefaultPanel();

      gbh.configure(1, 3, 0, 26, 2, -1, 0.4, 0.1, new Insets(0, 0, 0, 0));
      contentPane.add(buttonPanel, gbc);

      // Create newButton and ensure button is equalized with ok or cancel buttons
      ignoreButton = ComponentFactory.newButton(translator.getString(7));
      ignoreButton.setName("ignoreSelectedButton");
      ignoreButton.addActionListener(ignoreListener);
      ComponentFactory.equalizeSizes(ignoreButton);

      // Add button
      gbh.configure(0, 3, 0, 25, 1, 1, 0.8, 0.1, new Insets(5, 5, 5, 10));
      contentPane.add(ignoreButton, gbc);
      if (tableModel.getRowCount() <= 0) {
         ignoreButton.setEnabled(false);
      }

      updateStatus();

      // Set the size and centre
      this.pack();
      ComponentFactory.centerDialog(this);

      // Stop any cell editing in progress
      listenerList.addOkListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            TableCellEditor editor;
            if ((editor = linkTable.getCellEditor()) != null) editor.stopCellEditing();
         }

      });
   }

   /**
    * This method should be called whenever the status message needs to be updated.
    */
   final void updateStatus() {

      // IGNORE statusLabel if it doesn't exist yet.
      if (statusLabel == null) return;

      // Determine the number of links pending
      int pendingLinks = tableModel.getPendingCount();

      // Determine the text to show.

      // This first case occurs when all entries are pending and none are broken
      if (tableModel.getRowCount() == 0 && pendingLinks > 0) {

         String[] templates = new String[2];
         templates[0] = "0";
         templates[1] = String.valueOf(pendingLinks);
         statusLabel.setText(translator.getString(3, templates));
         pendingComponent.setVisible(true);
      }

      // If there are no broken links and nothing pending then put the
      // message label in place of the table.
      else if (tableModel.getRowCount() == 0 && pendingLinks == 0) {

         // No status at all.
         statusLabel.setText(" ");

         // Remove the table
         contentPane.remove(tableScroll);
         
         // Resize the label
         messageLabel.setPreferredSize(new Dimension(500, 283 + statusLabel.getHeight()));

         // Make the label visible
         messageLabel.setVisible(true);

         statusLabel.setVisible(false);
         pendingComponent.setVisible(false);
         ignoreButton.setVisible(true);
         ignoreButton.setEnabled(false);

         // Set the message depending on whether the document has any links.
         if (linkChecker.tryInitialize().isEmpty()) {
            messageLabel.setText(translator.getString(10));
         }
         else {
            // No broken links found
            log.debug("No invalid links found");
            messageLabel.setText(translator.getString(1));
         }
      }

     // Otherwise determine if we need to show pending
      else {
         String[] args = new String[2];
         args[0] = String.valueOf(tableModel.countBroken());

         if (pendingLinks == 0) {
            // Only args[0] is filled; the template for string 4 is given one value.
            statusLabel.setText(translator.getString(4, args));
         }
         else {
            args[1] = String.valueOf(pendingLinks);
            statusLabel.setText(translator.getString(3, args));
         }

         ignoreButton.setVisible(true);
         ignoreButton.setEnabled(true);
      }
   }

   final LinkChecker getLinkChecker() {return linkChecker;}

   final JComponent getPendingComponent() {return pendingComponent;}

   final LinkTableModel getTableModel() {return tableModel;}

   /**
    * Removes a listener from the ok/cancel listener list
    * @param listener
    */
   public final void removeListener(ActionListener listener)
   {
      listenerList.removeOkListener(listener);
   }

   /**
    * Adds a listener from the ok/cancel listener list
    * @param listener
    */
   public final void addListener(ActionListener listener)
   {
      listenerList.addOkListener(listener);
   }

   /**
    * This listener listens to the ignore button.
    */
   final class IgnoreListener implements ActionListener
   {
      private LinkCheckerDialog dialog;

      IgnoreListener() {
         dialog = LinkCheckerDialog.this;
      }

      /**
       * If the ignore button has been clicked then the ignored links are removed
       * from the table and stored. The status is updated in every case.
       */
      public final void actionPerformed(ActionEvent e) {

         // The ignore button has been clicked
         if ("ignoreSelectedButton".equals(((Component)e.getSource()).getName())) {
            // Filters out rows that are no longer broken or edited; refreshing without reset keeps
            // adding to the existing pending count.
            dialog.getTableModel().refreshLinks();
            if (dialog.getTableModel().getRowCount() <= 0) {
               ((Component)e.getSource()).setEnabled(false);
            }
            dialog.validate();
            // Ignored URLs are kept on the LinkChecker so a later report leaves them out.
            dialog.getLinkChecker().storeIgnoredLinks();
         }

         // Runs for any action source, not only the ignore button.
         dialog.updateStatus();
      }
   }
}
