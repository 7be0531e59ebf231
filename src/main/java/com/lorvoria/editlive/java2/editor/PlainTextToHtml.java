package com.lorvoria.editlive.java2.editor;

/**
 * Turns plain text into HTML text: the markup characters become entities and line breaks become
 * breaks.
 */
public final class PlainTextToHtml {

    private PlainTextToHtml() {
    }

    /**
     * Converts the given characters of the text. With paragraphs each line becomes a paragraph,
     * otherwise lines are joined by br; with spaces a space after a space becomes &amp;nbsp; so runs
     * of spaces keep their width. A CR LF pair is one line break.
     *
     * @return the HTML, or null when the text holds nothing to convert and can be used as it is.
     */
    public static char[] process(char[] text, int offset, int length, boolean paragraphs, boolean spaces) {
        // The sixteen extra characters leave room for a few entities before the builder grows.
        final StringBuilder html = new StringBuilder(length + 16);
        // With paragraphs, the output always differs from the input, because the <p> wrapper is
        // added.
        boolean changed = paragraphs;
        if (paragraphs) html.append("<p>");
        for (int i = offset; i < offset + length; i++) {
            final char c = text[i];
            switch (c) {
                case '&': html.append("&amp;"); changed = true; break;
                case '<': html.append("&lt;"); changed = true; break;
                case '>': html.append("&gt;"); changed = true; break;
                case '\r':
                case '\n':
                    // A CR followed by LF is consumed as one break, while a lone CR or LF is a
                    // break of its own. For example, "a\r\nb" becomes "a<br>b".
                    if (c == '\r' && i + 1 < offset + length && text[i + 1] == '\n') i++;
                    html.append(paragraphs ? "</p><p>" : "<br>");
                    changed = true;
                    break;
                case ' ':
                    // The first space of a run stays a plain space so lines can still wrap. For
                    // example, "a   b" becomes "a &nbsp;&nbsp;b". A space at the start of the
                    // range is never compared with the character before it.
                    if (spaces && i > offset && text[i - 1] == ' ') {
                        html.append("&nbsp;");
                        changed = true;
                    } else {
                        html.append(c);
                    }
                    break;
                default:
                    html.append(c);
            }
        }
        if (paragraphs) html.append("</p>");
        // Null tells the caller to use the original characters unchanged.
        if (!changed) return null;
        final char[] result = new char[html.length()];
        html.getChars(0, html.length(), result, 0);
        return result;
    }
}
