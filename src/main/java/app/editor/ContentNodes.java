package app.editor;

/**
 * Keeps the raw content of a tag whose content is not markup, such as a custom tag's, as its
 * "content" attribute.
 */
public final class ContentNodes {

    private ContentNodes() {
    }

    /**
     * @param encodingName the charset the content is written in; the content is kept as text.
     */
    public static AttrEntry parse(String content, String encodingName, LexerNode tag) {
        // The whole content becomes one attribute named "content" on the tag.
        return new AttrEntry(tag, null, null, "content", content);
    }
}
