/*
 * Escapes text for markup output: each of <, > and & and the double quote is appended to the
 * caller's buffer as its entity, and every other character is appended as is, so a<b becomes
 * a&lt;b.
 */
package app.editor;

/**
 * Writes text with the markup characters as entities.
 */
public final class MarkupEscaper {

    private MarkupEscaper() {
    }

    /**
     * Appends to out without clearing it first; empty text appends nothing.
     */
    public static void escape(String text, StringBuffer out) {
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
            }
        }
    }
}
