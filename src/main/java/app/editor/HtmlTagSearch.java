/*
 * Checks case-insensitively whether HTML text contains an opening tag of the given name.
 */
package app.editor;

public final class HtmlTagSearch
{
    public static boolean containsTag(String tag, String html) {
        final String haystack = html.toLowerCase();
        final String needle = tag.toLowerCase();

        final String prefixedNeedle = "<" + needle;

        final int idx = haystack.indexOf(prefixedNeedle);
        if (idx >= 0)
        {
            // Only the first "<" + name match is examined. The character right after the name must
            // be '>' or whitespace, so searching "b" in "<br><b>" returns false.
            final int i = idx + needle.length() + 1;
            final char c = haystack.charAt(i);
            if (c != '>' && !Character.isWhitespace(c))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }
    }
}
