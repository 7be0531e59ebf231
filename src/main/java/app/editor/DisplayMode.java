package app.editor;

/**
 * How pasted or imported content is brought into the document: not at all, as plain text, as
 * cleaned HTML, or as HTML keeping its styles in a style sheet or inline.
 */
public enum DisplayMode {
    /**
     * DisplayModeResolver returns every value here except HTML_STYLED_INLINE.
     */
    NONE, PLAIN_TEXT, HTML_CLEAN, HTML_STYLED_EMBEDDED, HTML_STYLED_INLINE
}
