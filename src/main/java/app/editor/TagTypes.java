package app.editor;

/**
 * The tag types the custom-tag lexer tells apart. Flags are the content model bits of the lexer
 * (1 empty, 8 block, 0x10 inline, 0x80 table, 0x100 row group, 0x200 row, 0x800 object); the
 * allowed flags are the HTML versions (0x1f all of them).
 */
public final class TagTypes {

    /**
     * All five version bits are set, so every type here is allowed in every HTML version.
     */
    private static final short ALL_VERSIONS = 0x1f;

    /** The anchor: popping it closes the inline tags opened inside it. */
    public static final NodeType BOUNDARY = inline("a");
    /** The font tag: pushed again even when one is open. */
    public static final NodeType ROOT_MARK = inline("font");
    /**
     * 0x88 is the table bit together with the block bit.
     */
    public static final NodeType TABLE = new NodeType("table", ALL_VERSIONS, 0x88, 0, null);
    public static final NodeType SECTION = new NodeType("tbody", ALL_VERSIONS, 0x100, 0, null);
    public static final NodeType ROW = new NodeType("tr", ALL_VERSIONS, 0x200, 0, null);
    public static final NodeType CELL = new NodeType("td", ALL_VERSIONS, 0x8, 0, null);
    public static final NodeType META = new NodeType("meta", ALL_VERSIONS, 0x5, 0, null);
    /** Preformatted text: a line break just after its start tag is dropped. */
    public static final NodeType RAW_TEXT = new NodeType("pre", ALL_VERSIONS, 0x8, ContentModel.TEXT, null);
    /** Its content keeps the line break after the start tag. */
    public static final NodeType NO_SPACE = new NodeType("textarea", ALL_VERSIONS, 0x10, ContentModel.TEXT, null);
    /** Elements kept when empty. */
    public static final NodeType NO_WRAP_A = new NodeType("li", ALL_VERSIONS, 0x8, 0, null);
    public static final NodeType NO_WRAP_B = new NodeType("script", ALL_VERSIONS, 0x14, ContentModel.TEXT, null);
    public static final NodeType NO_WRAP_C = new NodeType("iframe", ALL_VERSIONS, 0x10, 0, null);
    /**
     * 0x810 is the object bit together with the inline bit.
     */
    public static final NodeType NO_WRAP_D = new NodeType("object", ALL_VERSIONS, 0x810, 0, null);
    /** The tags whose title attribute every HTML version allows. */
    public static final NodeType RESTRICTED_TYPE = BOUNDARY;
    public static final NodeType SECOND_RESTRICTED_TYPE = new NodeType("link", ALL_VERSIONS, 0x5, 0, null);
    /** The placeholder image of custom content in the body. */
    public static final NodeType CUSTOM = new NodeType("img", ALL_VERSIONS, 0x11, 0, null);
    /** The placeholder of custom content in the head. */
    public static final NodeType HEAD_CUSTOM = new NodeType("eljcustomtag", ALL_VERSIONS, 0x5, 0, null);
    /** The placeholder of custom content in a script. */
    public static final NodeType SCRIPT_CUSTOM = new NodeType("eljembeddedscript", ALL_VERSIONS, 0x11, 0, null);
    /** The equation element, whose source is kept under its id. */
    public static final NodeType CUSTOM_TAG_ID = new NodeType("elmath", ALL_VERSIONS, 0x9, 0, null);

    private TagTypes() {
    }

    /**
     * An inline type (0x10) allowed in every version, with no text content model.
     */
    private static NodeType inline(String name) {
        return new NodeType(name, ALL_VERSIONS, 0x10, 0, null);
    }
}
