package app.editor;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads CSS and tells a {@link CssHandler} what it finds: the imports and rules of a style sheet,
 * or the declarations of a style attribute. Comments and the HTML comment marks that wrap the
 * content of a style element are skipped, and so are at-rules other than @import.
 */
public final class CssParser {

    private String text;
    private int position;

    private CssParser() {
    }

    public static CssParser create() {
        return new CssParser();
    }

    /**
     * @param reader  the CSS
     * @param handler receives what is read
     * @param inline  the CSS is a declaration list, as in a style attribute
     */
    public void parse(Reader reader, CssHandler handler, boolean inline) throws IOException {
        // The whole input is read into one string first, because rules and declarations are found
        // by searching ahead with indexOf.
        StringBuilder all = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
            all.append(buffer, 0, n);
        }
        text = all.toString();
        position = 0;
        // A style attribute is a bare declaration list. inBlock false keeps a '}' inside a value
        // from ending it, though a '}' where a name would start still stops parsing.
        if (inline) {
            parseDeclarations(handler, false);
            return;
        }
        while (skipSpaceAndComments()) {
            char c = text.charAt(position);
            if (c == '@') {
                parseAtRule(handler);
            } else if (c == '}' || c == ';') {
                position++;
            } else {
                parseRule(handler);
            }
        }
    }

    /** Skips white space, comments and HTML comment marks; false at the end of the text. */
    private boolean skipSpaceAndComments() {
        while (position < text.length()) {
            if (Character.isWhitespace(text.charAt(position))) {
                position++;
            } else if (text.startsWith("/*", position)) {
                // An unclosed comment runs to the end of the text.
                int end = text.indexOf("*/", position + 2);
                position = end < 0 ? text.length() : end + 2;
            } else if (text.startsWith("<!--", position)) {
                position += 4;
            } else if (text.startsWith("-->", position)) {
                position += 3;
            } else {
                return true;
            }
        }
        return false;
    }

    private void parseAtRule(CssHandler handler) {
        int start = position;
        while (position < text.length() && text.charAt(position) != ';' && text.charAt(position) != '{') {
            position++;
        }
        String rule = text.substring(start, position);
        if (position < text.length() && text.charAt(position) == '{') {
            skipBlock();
        } else {
            position++;
        }
        if (rule.regionMatches(true, 0, "@import", 0, 7)) {
            handler.handleImport(rule.substring(7).trim());
        }
    }

    /** Skips a block and the blocks inside it. */
    private void skipBlock() {
        // The opening brace at position raises depth to 1, so the loop stops after its matching
        // brace; an unbalanced block runs to the end.
        int depth = 0;
        while (position < text.length()) {
            char c = text.charAt(position++);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return;
            }
        }
    }

    private void parseRule(CssHandler handler) {
        // Text without a following '{' cannot be a rule and is dropped.
        int open = text.indexOf('{', position);
        if (open < 0) {
            position = text.length();
            return;
        }
        // Example: 'h1 ,  p' becomes 'h1, p' and splits into 'h1,' and 'p', so the comma stays on
        // the first piece. Comments in the selectors are removed after the comma step.
        String selectors = text.substring(position, open).replaceAll("\\s*,\\s*", ", ").replaceAll("/\\*.*?\\*/", " ").trim();
        for (String piece : selectors.split("\\s+")) {
            if (piece.length() > 0) {
                handler.handleSelector(piece);
            }
        }
        // The handler gets the selector pieces, then endRule, then the declarations, then
        // endRules; keep this order.
        handler.endRule();
        position = open + 1;
        parseDeclarations(handler, true);
        handler.endRules();
    }

    /** Reads name: value pairs up to the closing brace of the block (or the end of the text). */
    private void parseDeclarations(CssHandler handler, boolean inBlock) {
        while (skipSpaceAndComments()) {
            char c = text.charAt(position);
            if (c == '}') {
                position++;
                return;
            }
            if (c == ';') {
                position++;
                continue;
            }
            // Both searches start at the name. A ':' search stops with -1 at a ';', or at a '}'
            // inside a block, so a declaration without a value is dropped up to that point.
            int colon = findOutsideQuotes(':', inBlock);
            int end = findOutsideQuotes(';', inBlock);
            if (colon < 0 || (end >= 0 && end < colon)) {
                // With no end found, the rest of the text is dropped.
                position = end < 0 ? text.length() : end;
                continue;
            }
            if (end < 0) {
                end = text.length();
            }
            String name = text.substring(position, colon).trim();
            String value = text.substring(colon + 1, end).replaceAll("/\\*.*?\\*/", "").trim();
            // The !important flag is matched in any case and dropped: 'red !IMPORTANT' gives
            // 'red'.
            int important = value.toLowerCase().indexOf("!important");
            if (important >= 0) {
                value = value.substring(0, important).trim();
            }
            // An empty name is read over but not reported.
            if (name.length() > 0) {
                handler.handlePropertyName(name);
                handler.handlePropertyValue(value);
            }
            // position stops on the ';' or '}', which the next pass consumes.
            position = end;
        }
    }

    /**
     * The position of the next c outside quotes and brackets, before the block ends; -1 when the
     * declaration ends first or there is none.
     */
    private int findOutsideQuotes(char c, boolean inBlock) {
        // Parentheses raise depth, so ';' and ':' inside url(...) do not count. An unclosed quote
        // or bracket hides the rest of the text, giving -1.
        char quote = 0;
        int depth = 0;
        for (int i = position; i < text.length(); i++) {
            char current = text.charAt(i);
            if (quote != 0) {
                if (current == quote) {
                    quote = 0;
                }
            } else if (current == '"' || current == '\'') {
                quote = current;
            } else if (current == '(') {
                depth++;
            } else if (current == ')') {
                depth--;
            } else if (depth <= 0 && current == c) {
                return i;
            } else if (depth <= 0 && (current == '}' && inBlock || c == ':' && current == ';')) {
                return current == '}' && c == ';' ? i : -1;
            }
        }
        return -1;
    }
}
