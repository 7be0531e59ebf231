/*
 * ThesaurusDialog builds and shows the thesaurus dialog around one search document shared by every
 * part. show seeds that document with the search text, creates a ThesaurusPanel view and a fresh
 * history, and displays the first word. It then wires the search button and search field to a
 * SearchActionListener, and the view's chosen words to selectWord. Choosing a word replaces the
 * editor selection, disposes the dialog and returns focus to the focus owner. The close button
 * closes the dialog through the same routine.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
  * {@link ThesaurusDialog} is the custom dialog for the thesaurus.
  *
  */
public final class ThesaurusDialog extends JDialog  {

    private static final Log log = LogFactory.getLog(ThesaurusDialog.class);

    private final ThesaurusView view;
    /**
     * This holds the focusOwner argument, not the frame passed to the superclass.
     */
    private final Component owner;
    private final SelectionReplacer replacer;
    private final SearchActionListener searchListener;
    private final Document document;

    /**
     * The selection is replaced before the dialog closes. Closing then returns focus to the
     * component given as focusOwner.
     */
    public final void selectWord(final ThesaurusWord word) {
        replacer.replace(word);
        closeDialog();
    }

    /**
     * These components are created by field initializers before the constructor body runs, and
     * show fills and places them afterwards.
     */
    private final JLabel label = ComponentFactory.newLabel();
    private final JButton searchButton = ComponentFactory.newButton();
    private final JButton replaceButton = ComponentFactory.newButton();
    private final JButton closeButton = ComponentFactory.newButton();
    private final JScrollPane scrollPane = new JScrollPane();
    private JTextField searchField = ComponentFactory.newTextField();

    /**
     * The same listener is given to setupDialog and to the close button, so both close the same
     * way.
     */
    private final ActionListener closeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            closeDialog();
        }
    };

    private void closeDialog() {
        // The dialog is disposed first, and focus is then requested for the component that should
        // hold it after closing.
        dispose();
        owner.requestFocus();
    }

    /**
     * The constructor is private, so instances come only from show, which does all the wiring and
     * layout.
     */
    private ThesaurusDialog(Frame owner, Document searchText, ThesaurusView view, SearchActionListener searchListener, Component focusOwner, SelectionReplacer replacer) {
        super(owner);
        this.document = searchText;
        this.searchListener = searchListener;
        this.view = view;
        this.owner = focusOwner;
        this.replacer = replacer;
    }

    /**
      * Creates and shows a new thesaurus dialog from the given parameters.
      *
      * @param owner      Owner of the dialog that will be opened.
      * @param searchText The current text to be used as the search text.
      * @param replacer   A {@link SelectionReplacer} that should be used
      *                   for replacing the selection with a selected {@link ThesaurusWord}'s word.
      * @param focusOwner A component that will be given the focus once the {@link ThesaurusDialog}
      *                   closes.
      */
    public static ThesaurusDialog show(Component owner, String searchText, SelectionReplacer replacer, Component focusOwner) {
        Document document = new PlainDocument();
        try {
            document.insertString(0, searchText, new AttributeSetImpl());
        } catch (BadLocationException e) {
            // Only occurs if a bad offset is supplied to insertString - not the case here
            log.error("Failed to insert search text.", e);
        }
        // The updater, the search listener and the search field all use this document, so
        // navigating rewrites the text shown in the field.
        SearchTextUpdater searchSetter = new SearchTextUpdater(document);
        
        // The first word is not marked exact, so SynonymLookup runs lookupWords for it.
        ThesaurusWord word = new ThesaurusWord(searchText, false);
        
        final ThesaurusView view = new ThesaurusPanel(searchSetter);
        final NavigationHistory navigationHistory = new NavigationHistory(word);

        view.display(word, navigationHistory);

        final SearchActionListener searchDocumentListener = new SearchActionListener(view, document);
        // getFrameForComponent supplies the owner's frame, falling back to the shared root frame
        // when the owner has none.
        final ThesaurusDialog thesaurusDialog = new ThesaurusDialog(JOptionPane.getFrameForComponent(owner), document,
                view, searchDocumentListener, focusOwner, replacer);

        // The listener refers to thesaurusDialog, so it can only be registered after the dialog
        // exists.
        view.addWordListener(new Acceptor<ThesaurusWord>() {
            public void accept(ThesaurusWord selected) {
                thesaurusDialog.selectWord(selected);
            }
        });

        ComponentFactory.setupDialog(thesaurusDialog, thesaurusDialog.closeListener);

        final JScrollPane scrollPane = thesaurusDialog.scrollPane;
        final JComponent wordsPanel = view.getWordsPanel();
        scrollPane.setViewportView(wordsPanel);
        // Each scroll-arrow step moves 16 pixels. An always-visible vertical bar keeps the
        // viewport width fixed as the results change.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        thesaurusDialog.label.setText(ResourceStrings.getString(1447));
        thesaurusDialog.searchButton.setText(ResourceStrings.getString(1446));

        // The button click and the Enter key in the field run the same listener.
        thesaurusDialog.searchButton.addActionListener(searchDocumentListener);

        thesaurusDialog.searchField.setName("searchTextField");
        thesaurusDialog.searchField.setDocument(document);
        thesaurusDialog.searchField.addActionListener(searchDocumentListener);

        thesaurusDialog.closeButton.setText(ResourceStrings.getString(29));
        thesaurusDialog.closeButton.addActionListener(thesaurusDialog.closeListener);

        JPanel searchPanel = new JPanel();
        // The insets are top 10, left 15, bottom 1 and right 15 pixels.
        searchPanel.setBorder(new EmptyBorder(new Insets(10, 15, 1, 15)));
        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS)) ;

        // The field is fixed at 110 by 20 pixels within the horizontal box row.
        thesaurusDialog.searchField.setPreferredSize(new Dimension(110, 20));

        searchPanel.add(view.getNavigationPanel());
        searchPanel.add(Box.createHorizontalStrut(25));
        searchPanel.add(thesaurusDialog.label);
        searchPanel.add(thesaurusDialog.searchField);
        searchPanel.add(thesaurusDialog.searchButton);

        thesaurusDialog.getContentPane().add(searchPanel, BorderLayout.NORTH);

        JPanel resultsPanel = new JPanel();
        resultsPanel.setBorder(new EmptyBorder(new Insets(1, 20, 1, 20)));
        resultsPanel.setLayout(new BorderLayout());
        resultsPanel.add(thesaurusDialog.scrollPane, BorderLayout.CENTER);
        thesaurusDialog.getContentPane().add(resultsPanel, BorderLayout.CENTER);

        final FlowLayout flowLayout = new FlowLayout(FlowLayout.TRAILING);
        JPanel buttonPanel = new JPanel(flowLayout);
        buttonPanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 5)));
        buttonPanel.add(thesaurusDialog.closeButton);
        buttonPanel.add(view.getSpacerPanel());
        thesaurusDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // pack lays out the children, then setSize replaces the packed size with a fixed 521 by
        // 500, and setResizable(false) keeps it there.
        thesaurusDialog.pack();

        thesaurusDialog.setResizable(false);
        thesaurusDialog.setSize(521, 500);

        ComponentSetup.makeModal(thesaurusDialog);

        thesaurusDialog.setTitle(ResourceStrings.getString(1440));

        thesaurusDialog.setVisible(true);

        return thesaurusDialog;
    }

    public final void setVisible(boolean show) {
        // Centering runs on every call before the dialog is shown, and the search field asks for
        // focus afterwards.
        ComponentFactory.centerDialog(this);

        replaceButton.setEnabled(false);
        super.setVisible(show);
        searchField.requestFocus();
    }
}
