package app.editor;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads the lexer's input a character at a time, with characters pushed back, and counts lines
 * and the characters consumed.
 */
public final class CharReader {

    private final Reader reader;
    private final Deque<Integer> pushedBack = new ArrayDeque<Integer>();
    private boolean ended;
    /** The line of the next character, from 1. */
    public int line = 1;
    /** The number of characters consumed. */
    public int position;

    public CharReader(Reader reader) {
        this.reader = reader;
    }

    /** @return the next character, or -1 at the end of the input. */
    public int read() {
        final int c;
        // Pushed-back characters are read first, the last pushed first.
        if (!pushedBack.isEmpty()) {
            c = pushedBack.pop();
        } else {
            try {
                c = reader.read();
            } catch (IOException e) {
                // I/O errors become unchecked, so callers have no checked exception to handle.
                throw new IllegalStateException(e);
            }
        }
        // The end of input moves neither count; a later read asks the reader again.
        if (c == -1) {
            ended = true;
            return -1;
        }
        position++;
        if (c == '\n') {
            line++;
        }
        return c;
    }

    /** Pushes a character back to be read again; the end of input is not pushed back. */
    public void unread(int c) {
        if (c == -1) {
            return;
        }
        // A character pushed back after the end makes atEnd false until it is read again.
        ended = false;
        // The counts are undone, so a read followed by an unread leaves line and position as they
        // were.
        position--;
        if (c == '\n') {
            line--;
        }
        pushedBack.push(c);
    }

    public void unread(char c) {
        unread((int) c);
    }

    /**
     * True only once the reader has given -1 and no pushed-back character waits.
     */
    public boolean atEnd() {
        return ended && pushedBack.isEmpty();
    }
}
