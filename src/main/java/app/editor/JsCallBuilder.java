/*
 * Builds a one-statement JavaScript call from a function name and an argument list: name f with
 * "a" and a list of "b" and "c" gives f("a", ["b", "c"]);. Arrays and lists, nested to any depth,
 * become array literals. Every other value is written as a double-quoted string of its toString(),
 * so numbers and booleans arrive as strings.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

public final class JsCallBuilder {

    public static String buildCall(String functionName, List<?> parameters) {
        final StringBuilder sb = new StringBuilder(functionName);
        sb.append('(');
        appendArguments(parameters, sb);
        sb.append(");");
        return sb.toString();
    }

    /**
     * Writes the elements separated by ", " and recurses for arrays and lists; an empty list
     * writes nothing, giving f(); or []. Each value first passes through
     * ArgumentCheck.requireNonNull.
     */
    private static void appendArguments(List<?> params, StringBuilder sb) {
        for (int i = 0; i < params.size(); i++) {
            final Object value = params.get(i);
            ArgumentCheck.requireNonNull(value);
            if (value instanceof Object[]) {
                sb.append('[');
                appendArguments(Arrays.asList((Object[]) value), sb);
                sb.append(']');
            } else if (value instanceof List) {
                sb.append('[');
                appendArguments((List<?>) value, sb);
                sb.append(']');
            } else {
                sb.append('"');
                final String text = value.toString();

                int pos = 0;
                int quotePos = text.indexOf('"', pos);
                int lfPos = text.indexOf('\n', pos);
                int crPos = text.indexOf('\r', pos);
                int bsPos = text.indexOf('\\', pos);

                // Each pass finds the nearest of quote, line feed, carriage return and backslash,
                // copies the text before it plus its escape, and rescans from just after it.
                // Example: a"b becomes a\"b.
                while (quotePos >= 0 || lfPos >= 0 || crPos >= 0 || bsPos >= 0) {

                    // handle nothing found (-1) by setting to effectively infinity
                    if (quotePos < 0) quotePos = Integer.MAX_VALUE;
                    if (lfPos < 0) lfPos = Integer.MAX_VALUE;
                    if (crPos < 0) crPos = Integer.MAX_VALUE;
                    if (bsPos < 0) bsPos = Integer.MAX_VALUE;

                    // find the first thing to be escaped
                    final int firstThing = Math.min(crPos, Math.min(quotePos, Math.min(lfPos, bsPos)));
                    if (firstThing == quotePos) {
                        pos = appendEscaped(text, sb, pos, quotePos, "\\\"");
                    } else if (firstThing == lfPos) {
                        pos = appendEscaped(text, sb, pos, lfPos, "\\n");
                    } else if (firstThing == crPos) {
                        pos = appendEscaped(text, sb, pos, crPos, "\\r");
                    } else if (firstThing == bsPos) {
                        pos = appendEscaped(text, sb, pos, bsPos, "\\\\");
                    } else {
                        throw new IllegalStateException("Impossible state while escaping for javascript.");
                    }

                    quotePos = text.indexOf('"', pos);
                    lfPos = text.indexOf('\n', pos);
                    crPos = text.indexOf('\r', pos);
                    bsPos = text.indexOf('\\', pos);
                }
                // Copies the tail after the last escaped character, or the whole text if nothing
                // needed escaping.
                sb.append(text.substring(pos));
                sb.append('"');
            }
            if (i + 1 < params.size()) {
                sb.append(", ");
            }
        }
    }

    /**
     * Returns the index just past the escaped character, so the caller's next search starts after
     * it.
     */
    private static int appendEscaped(String text, StringBuilder sb, int pos, int escapePos, String escaped) {
        sb.append(text.substring(pos, escapePos)).append(escaped);
        return escapePos + 1;
    }
}
