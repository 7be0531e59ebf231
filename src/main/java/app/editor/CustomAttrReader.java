package app.editor;

/**
 * Reads a tag written inside an attribute value.
 */
public final class CustomAttrReader {

    private CustomAttrReader() {
    }

    /**
     * Appends characters, from c on, until the stop character or the end of the input; a '>'
     * completes the tag.
     *
     * @return the character after a completed tag, else the stop character (not appended) or -1.
     */
    public static int readCustomChar(int c, int stop, StringBuffer tag, CharReader reader) {
        // A '>' is appended before returning, so a completed tag always ends with it; once -1 is
        // seen nothing more is read.
        while (c != -1 && c != stop) {
            tag.append((char) c);
            if (c == '>') {
                return reader.read();
            }
            c = reader.read();
        }
        return c;
    }
}
