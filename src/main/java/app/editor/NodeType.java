package app.editor;

/**
 * A type of node the lexer reads: the tag name, the HTML versions it belongs to, its flags, its
 * content model and the handler that checks it.
 */
public final class NodeType {

    /** Checks and adjusts a node of this type once it is read. */
    public interface Handler {
        void process(CustomTagLexer lexer, LexerNode node);
    }

    public final String name;
    /** The HTML versions, as the doctype flags, that allow the tag. */
    public final short allowedFlags;
    /**
     * Unlike the other fields, flags is not final and can change after the type is made.
     */
    public int flags;
    public final int model;
    public final Handler handler;

    public NodeType(String name, short allowedFlags, int flags, int model, Handler handler) {
        this.name = name;
        this.allowedFlags = allowedFlags;
        this.flags = flags;
        this.model = model;
        this.handler = handler;
    }
}
