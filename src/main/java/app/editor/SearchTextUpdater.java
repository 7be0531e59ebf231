/*
 * SearchTextUpdater replaces the entire content of one Swing document with the word part of a
 * thesaurus word. This keeps the search field in step with navigation.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
  * Object that accepts a thesaurus word and sets the search text to that word.
  *
  */
public class SearchTextUpdater  {

    private static final Log log = LogFactory.getLog(SearchTextUpdater.class);

    private final Document document;

    public SearchTextUpdater(Document document) {
        this.document = document;
    }

    public final void update(ThesaurusWord word) {
        try {
            // The remove clears offsets 0 to the length first, so only the word is left after the
            // insert. getWord drops any parenthesised part, so "fast (quick)" becomes "fast".
            document.remove(0, document.getLength());
            document.insertString(0, word.getWord(), new AttributeSetImpl());
        } catch (BadLocationException e) {
            log.debug("Unable to change search text in Thesaurus", e);
        }
    }
}
