/*
 * Shows a non-modal list of saved versions and previews each one live in the editor as the user
 * selects it. A selection change calls AutoSave.restoreDocument with the last selected save's
 * text, or with the original document when no save is selected. OK keeps the previewed text and
 * marks the bean dirty; cancel puts back the original text and dirty flag and prunes again.
 * Discard deletes the selected save files through AutoSave and removes their rows, switching to an
 * empty-state label once none remain. Integer elements in the model are not saves and are skipped
 * throughout.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ButtonWidth;
import app.editor.ComponentFactory;
import app.editor.DialogButtonPanel;
import app.editor.CloseValidator;
import app.editor.GridBagConstraintsSetter;
import app.editor.Dispatch;
import app.editor.Maybe;
import app.editor.ThunkAction;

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
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RestoreDialog extends JDialog {

    private static final Log log = LogFactory.getLog(RestoreDialog.class);

    public static final ImageIcon newDocumentIcon = new ImageIcon(RestoreDialog.class.getResource("NewDocument16.gif"));

    private final Translator translator = new Translator(AutoSave.class);

    private final DialogButtonPanel buttonBar = new DialogButtonPanel(this);

    HistoryListModel entries;

    JList entryList;

    private Container contentPane;

    final AutoSave owner;
    private JScrollPane listScroll;

    /**
     * Text in the editor when the dialog was built; it is put back on cancel, on entering the
     * empty state, and whenever the selection holds no save.
     */
    final String originalDocument;
    private JPanel buttonPanel;

	private JLabel emptyLabel;

	private JButton discardButton;

	private ActionListener discardAction;

    public RestoreDialog(Frame owner, AutoSave autoSave, HistoryListModel entries, String originalDocument) {
        super(owner);
        log.debug("Initializing AutoSave Dialog");

        setModal(false);
        setTitle(translator.getString(4));

        contentPane = getContentPane();

        this.owner = autoSave;

        this.entries = entries;
        this.originalDocument = originalDocument;

        final RestoreDialog self = this;
        contentPane.setLayout(new GridBagLayout());

        buttonBar.setFocusReturn(self.owner.getEditorPane());
        
        // Set up constraints
        final GridBagConstraints c = new GridBagConstraints();
        final GridBagConstraintsSetter helper = new GridBagConstraintsSetter(c);

        // Put the History List in a scroll pane
        entryList = ComponentFactory.newList(entries);
        entryList.addListSelectionListener(new SelectionListener());
        entryList.setFixedCellHeight(35);
        entryList.setCellRenderer(new HistoryCellRenderer());
        entryList.setAlignmentX(Component.LEFT_ALIGNMENT);
        entryList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        listScroll = new JScrollPane(entryList);
        listScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        listScroll.setPreferredSize(new Dimension(275, 400));
        helper.configure(0, 0, 1, 19, 3, 1, 1, 0.9, new Insets(5, 5, 5, 5));
        contentPane.add(listScroll, c);
        
        // Label to show in empty state
        emptyLabel = ComponentFactory.newLabel("<html><center>" + translator.getString(3), 0);
        ComponentFactory.applyOrientation(emptyLabel);
        emptyLabel.setPreferredSize(new Dimension(275, 400));
        emptyLabel.setBorder(BorderFactory.createEtchedBorder());
        // Added with the same constraints as the list, so the label occupies the list's cell and
        // only one of the two is visible at a time.
        contentPane.add(emptyLabel, c);
        emptyLabel.setVisible(false);

        // Buttonpanel
        buttonPanel = new JPanel();
        ComponentFactory.applyOrientation(buttonPanel);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        ComponentFactory.setPanelPadding(buttonPanel);

        // Captured at construction, before any preview changes the document, so cancel can put
        // back the bean's original dirty state.
        final boolean dirty = self.owner.getBean().isDirty();

        buttonBar.addValidator(new CloseValidator() {
            @Override
            public final boolean canClose(JDialog dialog) {
                int[] selected = self.entryList.getSelectedIndices();

                // OK is allowed only with exactly one row selected and that row being a save; two
                // selected rows, or one Integer row, keep the dialog open.
                return selected.length == 1 && !(self.entryList.getSelectedValue() instanceof Integer);
            }
        });

        // Cancel should restore document
        buttonBar.setCloseListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                if (buttonBar.isAccepted()) {
                    // Document will already have been restored by preview
                    self.owner.getBean().setDirty(true);
                } else {
                    // Cancel also rereads the store through pruneOldEntries, so latestEntry is
                    // taken again from the saves still on disk after any discards.
                    self.owner.getBean().setDocument(originalDocument);
                    self.owner.getBean().setDirty(dirty);
                    self.owner.pruneOldEntries();
                }
            }
        });

        discardAction = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                discardSelected();

                // After discarding, an empty model switches to the empty state; otherwise focus
                // goes back to the list.
                if (entries.getSize() == 0) {
                    showEmptyState();
                } else {
                	entryList.requestFocus();
                }
            }
        };

        discardButton = ComponentFactory.newButton("discardSelectedButton", translator.getString(1),
                discardAction);

        // Localise
        buttonBar.buildPanel(Maybe.some(translator.getString(2)), Maybe.emptyString);

        final JButton okButton = buttonBar.getOkButton();
        final JButton cancelButton = buttonBar.getCancelButton();

        // ...and size correctly
        ComponentFactory.equalizeSizes(okButton, discardButton);
        ComponentFactory.equalizeSizes(okButton, cancelButton);

        // A model that starts empty shows the empty state straight away, which also disables OK
        // and discard.
        if (entries.getSize() == 0) {
            showEmptyState();
        }

        // Now add buttons to side panel
        buttonPanel.add(discardButton);
        buttonPanel.add(Box.createHorizontalGlue());
        // Inserted at position 2, after the discard button and the glue.
        buttonPanel.add(Box.createHorizontalStrut(12), 2);
        ComponentFactory.layoutButtons(okButton, cancelButton, buttonPanel, RuntimePlatform.platform);

        // The minimum width is the three buttons' total width, so the row is not squeezed below
        // them when the dialog shrinks.
        final int totalButtonWidth = ButtonWidth.totalButtonWidth(new JButton[] { okButton, cancelButton, discardButton });
        buttonPanel.setMinimumSize(new Dimension(totalButtonWidth, buttonPanel.getPreferredSize().height));

        helper.configure(1, 2, 2, 26, 1, -1, 0.4, 0, new Insets(0, 0, 0, 0));
        contentPane.add(buttonPanel, c);

        // pack then resizes the dialog to its layout's preferred size, replacing the size set just
        // before.
        setSize(275, 500);
        pack();
        ComponentFactory.centerDialog(this);
    }

	public final void focusList() {
		Dispatch.runLater(new ThunkAction() {
			@Override
			public final void run() {
				entryList.requestFocus();
				
				// Selecting index 1 fires the selection listener and previews that row; with fewer
				// than two rows nothing is selected and the editor keeps its text.
				if (entries.getSize() >= 2) {
					entryList.setSelectedIndex(1);
				}
			}
		});
	}

	private void showEmptyState() {
        // Besides swapping the list for the label, this sets the editor back to the original text,
        // since the last previewed save may just have been discarded.
        listScroll.setVisible(false);
        discardButton.setEnabled(false);
        buttonBar.getOkButton().setEnabled(false);
        buttonBar.getCancelButton().requestFocus();
        emptyLabel.setVisible(true);

        owner.getBean().setDocument(originalDocument);
	}

    protected final void discardSelected() {
        int[] selection = entryList.getSelectedIndices();

        // Use backwards order so that removing an entry doesn't change the index of other selected entries
        for (int i = selection.length - 1; i >= 0; i--) {
            int index = selection[i];

            // Example: with rows 1 and 3 selected, row 3 is removed first and row 1 keeps its
            // index; a row stays in the list when its file could not be deleted.
            if (!(entries.getElementAt(index) instanceof Integer)) {
                if (owner.discardSave(entries.getKeyAt(index))) {
                    entries.removeAt(index);
                }
            }
        }
    }

    final class SelectionListener implements ListSelectionListener {
        private RestoreDialog owner = RestoreDialog.this;

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Restore document to current selection
            int lastSelection = -1;

            if (owner.entryList.getSelectedIndices().length > 0) {
                // getSelectedIndices returns indices in ascending order, so this takes the highest
                // selected row; selecting rows 1 and 3 previews row 3.
                lastSelection = owner.entryList.getSelectedIndices()[owner.entryList.getSelectedIndices().length - 1];
            }

            String document = owner.originalDocument;

            if (lastSelection != -1) {
                if (!(owner.entries.getElementAt(lastSelection) instanceof Integer)) {
                    document = owner.entries.getDisplayText(lastSelection);
                }
            }

            owner.owner.restoreDocument(document);
        }
    }
}
