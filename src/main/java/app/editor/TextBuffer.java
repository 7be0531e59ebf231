/*
 * Fixed-capacity character buffer: append copies into the array without growing it, so going past
 * its size throws, and trimming only lowers length.
 */
package app.editor;

final class TextBuffer {

    char[] chars;
    int length;

    public TextBuffer(int i) {
        chars = new char[i];
        length = 0;
    }

    final void append(char[] carray, int spos, int l) {
        System.arraycopy(carray, spos, chars, length, l);
        length += l;
    }

    @Override
    public final String toString() {
        return new String(chars, 0, length);
    }

    public final void trimTrailingWhitespace() {
        while (length > 0 && Character.isWhitespace(chars[length - 1])) --length;
    }
}
