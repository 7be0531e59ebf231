package app.editor;

public final class AttributeSpec
{
    private AttributeSpec(String name, short f, AttributeAction h, boolean isDefined)
    {
        this.name = name;
        flagged = isDefined;
        flags = f;
        handler = h;
    }

    /**
     * Flags 31 (0x1f) leave bit 0x20 clear, so these flags are ANDed into the lexer. These are
     * the only specs marked as flagged.
     */
    static AttributeSpec createFlagSpec(String name) {
        return AttributeSpec.build(name, (short)31, null, true);
    }

    /**
     * Not flagged and without a handler. Only the flag bits affect the lexer.
     */
    static AttributeSpec createSpec(String name, short f) {
        return AttributeSpec.build(name, f, null, false);
    }

    static AttributeSpec createHandlerSpec(String name, short f, AttributeAction h) {
        return AttributeSpec.build(name, f, h, false);
    }

    private static AttributeSpec build(String name, short f, AttributeAction h, boolean isDefined) {
        return new AttributeSpec(name, f, h, isDefined);
    }

    public final String name;

    public final boolean flagged;

    /**
     * With bit 0x20 set, applyAttributeSpec leaves the lexer flags unchanged. Otherwise they are
     * ANDed with these.
     */
    public final short flags;
    public final AttributeAction handler;
}
