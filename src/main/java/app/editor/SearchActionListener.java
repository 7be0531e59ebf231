package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
  * {@link SearchActionListener} is an {@link java.awt.event.ActionListener}
  * that displays the text of the search document as a {@link ThesaurusWord}
  * in the {@link ThesaurusView}.
  *
  */
public class SearchActionListener implements ActionListener {

    private static final Log log = LogFactory.getLog(SearchActionListener.class);
    private final ThesaurusView view;
    private final Document document;

    public SearchActionListener(ThesaurusView view, Document document) {
        this.view = view;
        this.document = document;
    }

    /**
     * Invoked when an action occurs.
     *
     * @param event the event to be processed
     */
    public void actionPerformed(ActionEvent event) {
        // The text is null if the document could not be read. The view then shows a null word with
        // no entries.
        String text = getSearchText();
        ThesaurusWord newThesaurusWord = new ThesaurusWord(text, false);
        // Every search starts a fresh history whose only entry is the searched word. Back and
        // forward are therefore both disabled afterwards.
        view.display(newThesaurusWord, new NavigationHistory(newThesaurusWord));
        view.getSpacerPanel().setEnabled(false);
    }

    private String getSearchText() {
        try {
            // Reads the whole document, from offset 0 to its current length.
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            log.error("Failed to retrieve search text.", e);
            return null;
        }
    }
}
