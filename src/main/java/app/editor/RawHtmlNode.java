package app.editor;

import org.w3c.tidy.Node;

/**
 * A node of the HTML cleaner that holds the original text of a piece of custom content (a
 * comment, a processing instruction, ASP, JSTE or PHP code, a CDATA section), so that it is
 * written out exactly as it was read.
 */
final class RawHtmlNode extends Node {

    private final String text;

    /**
     * @param type  the cleaner's node type (comment, processing instruction, CDATA ...)
     * @param bytes the text as UTF-8
     * @param start the first byte of the text
     * @param end   the end of the text
     * @param text  the text
     */
    RawHtmlNode(short type, byte[] bytes, int start, int end, String text) {
        // The cleaner keeps the byte range as well.
        super(type, bytes, start, end);
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the stored text exactly as it was read, so writing it out reproduces the
        // original.
        return text;
    }
}
