package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A simple task that can be used as an editor modification event to get
 * the text of the changed ranges out of the editor and push it to the spell
 * checker engine.
 */
class SpellCheckTask {
    /** The logger. */
    private static final Log log = LogFactory.getLog(SpellCheckTask.class);

    /** The spell checker engine for this task. */
    private final SpellCheckEngine engine;

    /** The ranges. */
    private final Collection<TextRange> ranges;
    private final Mapper<String, Tokenizer> dictionary;

    /**
     * Creates a new spell checker task.
     *
     * @param engine the engine the task will push text back to
     * @param ranges the ranges to check
     * @param dictionary used to filter/transform the words found
     */
    private SpellCheckTask(final SpellCheckEngine engine,
                            final Collection<TextRange> ranges,
                            final Mapper<String, Tokenizer> dictionary) {
        this.engine = engine;
        this.ranges = ranges;
        this.dictionary = dictionary;
    }

    /**
     * Creates a new thunk action that can be used to perform the spell check.
     *
     * @param engine the engine to push text back to
     * @param ranges the ranges to check; cleared once they have been checked
     * @param dictionary used to filter/transform the words found
     * @return the thunk action
     */
    public static ThunkAction createTask(final SpellCheckEngine engine,
                                    final Collection<TextRange> ranges,
                                    final Mapper<String, Tokenizer> dictionary) {

        final SpellCheckTask task = new SpellCheckTask(engine, ranges, dictionary);

        return new ThunkAction() {
            @Override
            public final void run() {
                // Locks the shared collection so no other code adds ranges while they are checked
                // and cleared.
                synchronized (task.ranges) {
                    try {
                        for (TextRange next : task.ranges) {
                            try {
                                task.checkRange(next);
                            } catch (BadLocationException ble) {
                                log.error(
                                            "Bad location exception "
                                            + "when retrieving text for spell checking.", ble);
                                // A bad location in one range makes the engine recheck everything,
                                // but the loop goes on with the rest.
                                task.engine.recheckDocument();
                            }
                        }
                    } finally {
                        // The ranges are cleared even if a check throws, so the same ranges are
                        // never checked twice.
                        task.ranges.clear();
                    }
                }
            }
        };
    }

    /**
     * Checks a range.  The range is widened to whole words before its text is
     * pushed to the engine.
     *
     * @param range the range to check
     * @throws BadLocationException if we going negative out of document
     * positions
     */
    final void checkRange(final TextRange range) throws BadLocationException {
        JTextComponent comp = range.getComponent();
        Caret caret = comp.getCaret();
        // Without a caret there is no caret position to report, so nothing is checked.
        if (caret == null) {
            return;
        }
        Document doc = comp.getDocument();

        int start = range.getStart();

        int absoluteFirstPosition = doc.getStartPosition().getOffset();

        int prev = start;
        // Look one character before the range so a change at a word's end still finds that word's
        // start.
        if (prev > 0) {
            --prev;
        }

        StringBuffer ignoredBuffer = new StringBuffer();
        int newStart = SpellWordFinder.findWordStart(doc, prev, ignoredBuffer, dictionary);

        if (newStart >= 0) {
            // continuation logic:
            while ((newStart - 1) > 0) {
                if (engine.isContinuation(newStart - 1, newStart)) {
                    int newNewStart = SpellWordFinder.findWordStart(doc, newStart - 1, ignoredBuffer, dictionary);
                    // only change where we start if we changed the previous
                    // start
                    if ((newNewStart >= 0) && (newNewStart < newStart)) {
                        newStart = newNewStart;
                    } else {
                        --newStart;
                    }
                } else {
                    break;
                }
            }
            prev = newStart;
        }
        // Never start before the document's first position.
        start = Math.max(prev, absoluteFirstPosition);

        int end = expandEnd(doc, range.getEnd());

        final int documentLength = doc.getLength();
        int length = end - start;
        // Clip the length so getText never reads past the end.
        if (end >= documentLength) {
            length = documentLength - start;
        }

        // A zero or negative length means the change lies beyond the text, so everything is
        // rechecked.
        if (length > 0) {
            String text = doc.getText(start, length);
            Maybe<Integer> caretPos =
                Maybe.ofIf(Integer.valueOf(caret.getDot()), !range.isIgnoreCaret());
            engine.recheckRange(start, end, documentLength, caretPos, text);
        } else {
            log.debug("Spell checker detected a change past the end of the document.  Rechecking entire document.");
            engine.recheckDocument();
        }
    }

    /**
     * Looks for the end of a word by looking at the start position.  When
     * the end of the word is detected, we keep looking until the start of a
     * word changes.
     *
     * @param document the document to find ranges in
     * @param end the range end
     * @return the new end
     */
    private int expandEnd(final Document document, final int end) {
        int notFound = -1;
        int prev = end;
        int newEnd;
        int newStart;
        int wordStart;
        do {
            // Looking one character past prev lands inside the next word rather than on its
            // boundary.
            int overShoot = 1;
            if (prev < document.getLength()) {
                newEnd = prev + overShoot;
            } else {
                newEnd = prev;
            }

            StringBuffer word = new StringBuffer();

            newStart = SpellWordFinder.findWordStart(document, newEnd, word, dictionary);
            wordStart = newStart;

            if (newStart != notFound) {
                int newWordEnd = newStart + word.length();

                if (newWordEnd <= document.getLength()) {
                    wordStart = expandRange(document, word, newStart, newWordEnd);
                    newEnd = wordStart + word.length();
                    // only move on when the expanded word ends somewhere new
                    if (newEnd != prev + overShoot) {
                        prev = newEnd - overShoot;
                    } else {
                        // A pass from the same prev finds the same word again (after the two
                        // apostrophes of "don''t" the finder gives "don"), so the expansion ends
                        // here.
                        return newEnd;
                    }
                    try {
                        String c = document.getText(newEnd, 1);
                        // Whitespace after the word ends the expansion there.
                        if (Character.isWhitespace(c.charAt(0))) {
                            return newEnd;
                        }
                    } catch (BadLocationException ble) {
                        log.debug(ble);
                    }
                }
            }
        } while ((newStart != notFound) && (wordStart != newStart) && (newEnd < document.getLength()));

        return newEnd;
    }

    /**
     * Follows continuation characters past the word end and returns the start of the last joined
     * word; word is overwritten by each search.
     */
    private int expandRange(final Document document, final StringBuffer word,
                            final int newStart, final int newWordEnd) {
        int notFound = -1;
        int wordStart = newStart;
        int oldWordEnd = newWordEnd;
        while (((oldWordEnd + 1) < document.getLength())
                    && engine.isContinuation(oldWordEnd, oldWordEnd + 1) && (wordStart != notFound)) {
            int newNewStart = SpellWordFinder.findWordStart(document, oldWordEnd + 1, word, dictionary);

            if ((newNewStart >= 0) && (newNewStart != wordStart)) {
                wordStart = newNewStart;
                oldWordEnd = newNewStart + word.length();
                continue;
            }

            // we are isContinuation characters to the original word.  We
            // need to select new word from this new point.  Select
            // carefully, as we are in danger of coming back to the word
            // we originally came from.  We can only break out of this
            // loop if we changed the newStart:
            wordStart++;
            oldWordEnd++;

            // The finder returned the old start again, so skip the whole continuation run to avoid
            // coming back to the first word.
            if (newNewStart == (wordStart - 1)) {
                // at best we can go, look for a new word:
                while (engine.isContinuation(oldWordEnd, oldWordEnd + 1)) {
                    wordStart++;
                    oldWordEnd++;
                }
            }
        }
        return wordStart;
    }
}
