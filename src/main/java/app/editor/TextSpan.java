/*
 * Holds an immutable piece of text with its start, end and length. It is built either from a start
 * and end offset or from a start and the text's own length.
 */
package app.editor;

public final class TextSpan {

    public final int end;

    public final String text;

    public final int start;

    private final int length;

    private TextSpan(final String text, final int start, final int end) {
        this.text = text;
        this.start = start;
        this.end = end;
        // Length comes from the offsets alone and is not checked against the text's length.
        this.length = end - start;
    }

    private TextSpan(int start, int length, String text) {
        this.start = start;
        this.length = length;
        this.text = text;
        // For example, of(5, "word") gives end 9 and length 4.
        this.end = start + length;
    }

    public static TextSpan of(final String text, final int start, final int end) {
        return new TextSpan(text, start, end);
    }

    public static TextSpan of(int start, String text) {
        return new TextSpan(start, text.length(), text);
    }

    public final int getStart() {
        return start;
    }

    public final int getLength() {
        return length;
    }

    public final String getText() {
        return text;
    }

}
