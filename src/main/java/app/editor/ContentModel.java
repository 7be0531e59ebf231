package app.editor;

/**
 * Content model bits of a tag type.
 */
public final class ContentModel {

    /** The node holds text only. */
    public static final int TEXT = 1;

    /**
     * Not instantiated; only the bit constants are used.
     */
    private ContentModel() {
    }
}
