package app.editor;

/**
 * A piece of text with its start and end offsets. of() stores them unchecked.
 */
public final class TextSpan {

    public final int end;

    public final String text;

    public final int start;

    private TextSpan(final String text, final int start, final int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public static TextSpan of(final String text, final int start, final int end) {
        return new TextSpan(text, start, end);
    }

}
