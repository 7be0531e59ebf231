package app.editor;

/**
 * The quote character of the attribute value being read.
 */
public final class QuoteState {
    /**
     * Holds the quote character as an int and is changed in place while an attribute is read.
     */
    public int value;
}
