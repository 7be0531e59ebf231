package app.editor;

/**
 * A node the custom-tag lexer reads: its kind (0 root, 1 doctype, 2 comment, 3 processing
 * instruction, 4 text, 5 start tag, 6 end tag, 7 empty tag, 8 CDATA, then the server-side kinds),
 * its tag type and name, its attributes (newest first, older ones through parent), the bytes of
 * its text, and its place in the tree.
 */
public class LexerNode implements Cloneable {

    /**
     * Kind picks the DOM view in getNode and NodeBase: 5, 6 and 7 are elements, and 4 plus every
     * kind above 8 is text.
     */
    public short kind;
    public NodeType type;
    public String tagName;
    public AttrEntry attributes;
    public byte[] bytes;
    public int start;
    public int end;
    /** The text of the node once read; null until then or after its bytes change. */
    public String cachedText;
    public boolean newlineAfter;
    /** Made by the lexer rather than read from the input. */
    public boolean synthetic;

    public LexerNode parent;
    public LexerNode firstChild;
    public LexerNode lastChild;
    public LexerNode previousSibling;
    public LexerNode nextSibling;

    public LexerNode() {
    }

    public LexerNode(short kind, byte[] bytes, int start, int end) {
        this.kind = kind;
        this.bytes = bytes;
        this.start = start;
        this.end = end;
    }

    public LexerNode(short kind, byte[] bytes, int start, int end, String tagName) {
        this(kind, bytes, start, end);
        this.tagName = tagName;
    }

    /** A copy outside the tree, with copies of the attributes. */
    @Override
    public Object clone() {
        try {
            LexerNode copy = (LexerNode) super.clone();
            // super.clone copies the tree links too. Clearing them keeps the copy from pointing
            // into the original's tree. The bytes array stays shared with the original.
            copy.parent = null;
            copy.firstChild = null;
            copy.lastChild = null;
            copy.previousSibling = null;
            copy.nextSibling = null;
            // The attribute chain is cloned, not shared with the original node.
            copy.attributes = attributes == null ? null : (AttrEntry) attributes.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The node's text from its bytes. */
    public final String getText() {
        // The text is read once and kept, so a later change to bytes shows only after cachedText
        // is set back to null. A node without bytes gives null.
        if (cachedText == null && bytes != null) {
            cachedText = CustomTagLexer.fromBytes(bytes, start, end - start);
        }
        return cachedText;
    }

    /** The attribute of the name (ignoring case), or null. */
    public final AttrEntry attribute(String name) {
        // The chain runs newest first through parent, so a later entry shadows an older one of the
        // same name. Entries with a null name are passed over.
        for (AttrEntry entry = attributes; entry != null; entry = entry.parent) {
            if (entry.name != null && entry.name.equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }

    /** Gives the attribute the value, adding it when the node has none of the name. */
    public final void setAttribute(String name, String value) {
        AttrEntry existing = attribute(name);
        if (existing != null) {
            existing.value = value;
            return;
        }
        // The new entry goes at the head of the chain, and its spec is looked up only once it is
        // linked in.
        attributes = new AttrEntry(this, attributes, null, name, value);
        attributes.attributeSpec = AttributeSpecs.lookup(attributes);
    }

    /**
     * Unlinks the entry by identity, cutting only the first link to it. An entry not in the chain
     * leaves the chain as it was.
     */
    public final void removeAttribute(AttrEntry removed) {
        if (attributes == removed) {
            attributes = removed.parent;
            return;
        }
        for (AttrEntry entry = attributes; entry != null; entry = entry.parent) {
            if (entry.parent == removed) {
                entry.parent = removed.parent;
                return;
            }
        }
    }

    /** Whether the tag closes itself (an empty tag, as in br/). */
    public final boolean isClosedTag() {
        return kind == 7;
    }

    /** Readies the attributes before the type's handler sees the node: style values merged. */
    public final void prepare() {
        if (attributes != null) {
            attributes.mergeStyles();
        }
    }

    /** The check of a node with no handler of its type: each attribute's spec is applied. */
    public final void handle(CustomTagLexer lexer) {
        // Styles are merged before any spec runs, so the specs see the merged values.
        prepare();
        for (AttrEntry entry = attributes; entry != null; entry = entry.parent) {
            entry.applyAttributeSpec(lexer, this);
        }
    }

    /** The DOM view of the node. */
    public final org.w3c.dom.Node getNode() {
        switch (kind) {
        case 1:
            return new DocumentTypeImpl(this);
        case 2:
            return new CommentImpl(this);
        case 8:
            return new CDataSectionImpl(this);
        case 4:
            return new TextNodeBase(this);
        default:
            return new NodeBase(this);
        }
    }

    /**
     * Adds the child as the last child. It does not unlink the child from an earlier parent, so a
     * node already in a tree must be taken out first, or both child lists reach it.
     */
    public static void appendChild(LexerNode parent, LexerNode child) {
        child.parent = parent;
        child.nextSibling = null;
        child.previousSibling = parent.lastChild;
        if (parent.lastChild == null) {
            parent.firstChild = child;
        } else {
            parent.lastChild.nextSibling = child;
        }
        parent.lastChild = child;
    }

    /** The head element of the tree the node is in, or null (a fragment has none). */
    public static LexerNode findHead(LexerNode node) {
        LexerNode root = node;
        // Climbs to the root first, so the search covers the whole tree and not only what lies
        // below the node.
        while (root.parent != null) {
            root = root.parent;
        }
        return findElement(root, "head");
    }

    /**
     * Searches depth first in document order, and the first match wins. A node with a null tagName
     * never matches. Recursion depth grows with tree depth.
     */
    private static LexerNode findElement(LexerNode node, String name) {
        if (name.equalsIgnoreCase(node.tagName)) {
            return node;
        }
        for (LexerNode child = node.firstChild; child != null; child = child.nextSibling) {
            LexerNode found = findElement(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Makes the node one of the type: it takes the type's tag name. */
    public static void setType(LexerNode node, NodeType type) {
        // The type's name replaces the tag name read from the input.
        node.type = type;
        node.tagName = type.name;
    }
}
