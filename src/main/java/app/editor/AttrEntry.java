package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import org.w3c.dom.Attr;

public class AttrEntry implements Cloneable
{
    private static final Log log = LogFactory.getLog(AttrEntry.class);

    public AttrEntry(LexerNode node, AttrEntry parent, AttributeSpec attributeSpec, String name, String value)
    {
        // 34 is the character code of '"', so entries built this way default to double quotes.
        this(node, parent, attributeSpec, null, null, 34, name, value);
    }

    public AttrEntry(LexerNode node, AttrEntry parent, AttributeSpec attributeSpec, LexerNode nameNode, LexerNode valueNode, int quoteChar, String name, String value)
    {
        this.parent = parent;
        this.attributeSpec = attributeSpec;
        this.nameNode = nameNode;
        this.valueNode = valueNode;
        this.quoteChar = quoteChar;
        this.name = name;
        this.value = value;
        this.node = node;
    }

    /**
     * The parent chain and the name and value nodes are copied recursively, but the owning node is
     * shared. The spec is looked up again rather than copied, and the cached DOM attribute is not
     * carried over.
     */
    protected Object clone()
    {
        AttrEntry parentCopy = parent == null ? null : (AttrEntry) parent.clone();
        return new AttrEntry(node, parentCopy, AttributeSpecs.lookup(this), copyNode(nameNode), copyNode(valueNode), quoteChar, name, value);
    }

    private static LexerNode copyNode(LexerNode nodeToCopy)
    {
        if (nodeToCopy == null)
            return null;
        else
            return (LexerNode) nodeToCopy.clone();
    }

    /**
     * Entries without name or value nodes have their style values merged first. The flag update
     * runs before the handler, so the handler sees the narrowed lexer flags. The result may be
     * null.
     */
    public final AttributeSpec applyAttributeSpec(CustomTagLexer lexer, LexerNode node)
    {
        AttributeSpec attributeSpec;
        if (nameNode == null && valueNode == null)
            mergeStyles();
        if ((attributeSpec = this.attributeSpec) != null)
        {
            // A restricted spec on either restricted type keeps only the low five bits (0x1f).
            // Other specs are ANDed in only when bit 0x20 is clear; with it set, the lexer is
            // left untouched.
            if (attributeSpec == AttributeSpecs.RESTRICTED_SPEC && (node.type == TagTypes.RESTRICTED_TYPE || node.type == TagTypes.SECOND_RESTRICTED_TYPE))
                lexer.allFlags &= 0x1f;
            else
            if ((attributeSpec.flags & 0x20) == 0)
                lexer.allFlags &= attributeSpec.flags;
            if (attributeSpec.handler != null)
                (attributeSpec.handler).apply(lexer, node, this);
        }
        return attributeSpec;
    }

    /**
     * Folds the values of style attributes further up the chain into this one
     * and unlinks the merged entries.
     */
    public final void mergeStyles()
    {
        if (value != null)
        {
            final StringBuilder merged = new StringBuilder(value);
            AttrEntry previous = this;
            for (AttrEntry entry = parent; entry != null; entry = entry.parent)
            {
                // Only earlier "style" entries (case-insensitive) without name or value nodes are
                // merged.
                if (name != null && entry.name != null && entry.nameNode == null && entry.valueNode == null && CustomTagLexer.compareIgnoreCase(name, entry.name) == 0 && "style".equalsIgnoreCase(name))
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug(new StringBuilder().append("Merging style attributes: [").append(merged).append("] & [").append(entry.value).append(']').toString());
                    }
                    final CharSequence s;
                    final int i;
                    // A ';' separator is added when the earlier value, trimmed, is empty or does
                    // not end in one. Earlier values go in front: "margin:0" then "color:red"
                    // gives "margin:0;color:red".
                    if ((i = (s = entry.value.trim()).length()) == 0 || s.charAt(i - 1) != ';')
                    {
                        merged.insert(0, ';');
                    }
                    merged.insert(0, entry.value);
                    // Unlinks the merged entry so its value is not applied twice.
                    previous.parent = entry.parent;
                }
                previous = entry;
            }

            value = merged.toString();
        }
    }

    /**
     * Created lazily on first call and then reused.
     */
    protected final Attr getDomAttribute()
    {
        if (domAttr == null)
            domAttr = new AttrImpl(this);
        return domAttr;
    }

    protected Attr domAttr;
    public final LexerNode node;
    public AttrEntry parent;
    public AttributeSpec attributeSpec;
    public final LexerNode nameNode;

    public final LexerNode valueNode;

    public final int quoteChar;
    public String name, value;
}
