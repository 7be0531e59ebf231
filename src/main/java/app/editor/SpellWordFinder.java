package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Static utility class for finding words for the spell checker.
 */
public final class SpellWordFinder {
    /** Loggere. */
    private static final Log log = LogFactory.getLog(SpellWordFinder.class);

    /** No instaniation.  Just use the static methods. */
    private SpellWordFinder() { }

    /**
     * Finds the start of a word in the document based on a start at the start
     * of a word or within a whitespace gap before the word.
     *
     * @param doc the document
     * @param offset the offset within the document where we need to find a
     *                word
     * @param word receives the word found; left empty if no word was found
     * @param mapper used to filter/transform the words found
     * @return the start of the word or -1 if no word could be found
     */
    public static int findWordStart(final Document doc, int offset,
                        final StringBuffer word, final Mapper<String, Tokenizer> mapper) {

        word.setLength(0);

        // clamp start at the length of the document
        if (offset == doc.getLength()) {
            // Offset equal to the length is a legal caret position but has no character under it,
            // so step back onto the last character.
            --offset;
        }

        // Anything before the document start or still past the end after clamping has no character
        // to inspect.
        if ((offset < doc.getStartPosition().getOffset()) || (offset >= doc.getLength())) {
            return -1;
        }

        int initialAdjust = 100;
        // Only a window of up to 200 characters around the offset is read; for offset 350 in a
        // 1000-character document that is text 250..449, and ptr becomes 100.
        int start = Math.max(0, offset - initialAdjust);
        // This is a length, not an end offset; near the end it shrinks so the window never runs
        // past the document.
        int end = Math.min(doc.getLength() - start, initialAdjust * 2);
        String body = null;
        try {
            body = doc.getText(start, end);
        } catch (BadLocationException ble) {
            // not much to do about this.  However, it is unpleasant.
            log.error(ble);
            return -1;
        }

        // place body pointer at the start of the word:
        int ptr = offset - start;

        // A newline, non-breaking space or other whitespace under the offset moves back one, so
        // the word before the offset is picked.
        if (body.charAt(ptr) == '\n') {
            --ptr;
        } else if (body.charAt(ptr) == '\u00A0') {
            // here, we have a word with a non-breaking space in it.  Take
            // it as the space character and cut back.
            --ptr;
        } else if (Character.isWhitespace(body.charAt(ptr))) {
            // here, we're on top of a new space character.  Cut back over
            // this.  This has the effect of always selecting the word
            // before the given offset
            --ptr;
        }

        if (ptr < 0) {
            // no where to go back to
            return -1;
        }

        // step back to the previous whitespace, exit early if we are there
        // already
        if (isWordCharAt(body, ptr)) {
            // The inverted tests here and below mean the scan keys on isWordCharAt returning false
            // for characters inside a word.
            return -1;
        }

        while ((ptr >= 0) && !isWordCharAt(body, ptr)) {
            --ptr;
        }

        // The back scan may run off the window; start collecting from its first character.
        if (ptr < 0) {
            ptr = 0;
        }

        // step forward until we reach the start of the word
        while ((ptr < body.length())
            && (
                CharUtil.isWordChar(body.charAt(ptr)) || (body.charAt(ptr) == '.')
            )
        ) {
            ++ptr;
        }

        // then collect the characters of the word
        boolean hasDot = false;
        for (int i = ptr; (i < body.length()) && !isWordCharAt(body, i); ++i) {
            char c = body.charAt(i);
            word.append(c);

            // A dot counts as part of the word only between two digits, as in "3.14".
            if ((c == '.') && (i > 0) && CharUtil.isDigit(body.charAt(i - 1))) {
                if (((i < (body.length() - 1)) && CharUtil.isDigit(body.charAt(i + 1)))) {
                    hasDot = true;
                }
            }
        }

        int currentDigits = 0;
        if (hasDot) {
            hasDot = true;
            // A run of more than two digits cancels the dot, so "1.5" keeps its dot but "123.4"
            // does not.
            for (int i = 0; i < word.length(); ++i) {
                if (CharUtil.isDigit(word.charAt(i))) {
                    ++currentDigits;
                    if (currentDigits > 2) {
                        hasDot = false;
                        break;
                    }
                } else {
                    currentDigits = 0;
                }
            }
        }

        boolean finish = true;

        while (finish && (word.length() > 0)) {
            char last = word.charAt(word.length() - 1);

            finish = false;

            // Trailing punctuation is stripped repeatedly, except after an 's' so possessives like
            // "users'" keep the mark.
            if (CharUtil.isTrailingPunctuation(last)
              && (word.length() > 1)
              && (Character.toLowerCase(word.charAt(word.length() - 2)) != 's')
            ) {
                word.setLength(word.length() - 1);
                finish = true;
            }

            // A trailing dot goes unless the word was taken as a number.
            if (last == '.') {
                if (!hasDot) {
                    word.setLength(word.length() - 1);
                    finish = true;
                }
            }
        }

        Tokenizer words = mapper.apply(word.toString());

        if (words.hasNext()) {
            // regardless of whether the word we got is different to the one
            // selected, we need to replace the text in the string buffer.
            // If it is the same, then we just leave the buffer as it is.
            String op = words.next();
            // If the mapper returns a piece found later in the word, the returned start moves
            // forward by that amount.
            int newStart = word.indexOf(op);
            if (newStart > 0) {
                ptr += newStart;
            }
            word.replace(0, word.length(), op);
        }

        // ptr is relative to the window; adding start turns it back into a document offset.
        return ptr + start;
    }

    /**
     * Checks if the character at the given offset into a string is a word character.
     *
     * @param s the string to check
     * @param pos the position in the string to check
     * @return true if the character is a word character
     */
    private static boolean isWordCharAt(final String s, final int pos) {
        return CharUtil.isWordChar(s.charAt(pos));
    }
}
