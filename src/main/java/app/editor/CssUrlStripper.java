/*
 * Strips a leading "url(" and, when present, a trailing ")", so "url(a.png)" yields "a.png".
 */
package app.editor;

public final class CssUrlStripper
{
    public static String stripUrl(String value) {
        return value.startsWith("url(")
                ? value.endsWith(")")
                    ? value.substring(4, value.length() - 1)
                    : value.substring(4)
                : value;
    }
}
