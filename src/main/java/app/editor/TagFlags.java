package app.editor;

/**
 * What the lexer learns about a tag while reading its attributes.
 */
public final class TagFlags {
    /** The tag ends with "/>". */
    public boolean selfClosing;
}
