package app.editor;

/**
 * A tag the lexer has seen open and may have to open again: its type, name and attributes.
 */
public final class OpenTag {
    /**
     * All fields start null until the lexer fills them in.
     */
    public NodeType type;
    public String name;
    public AttrEntry attributes;
}
