/*
 * Maps tag names to names for display. The map starts with integer resource keys for common block,
 * list, table, sectioning, link and image tags, which are resolved through ResourceStrings on
 * lookup. registerName can add a tag or replace a built-in entry with a literal string.
 * getDisplayName handles plain tag names and dotted names such as "div.note-box", turning the part
 * after the dot into spaced words with a leading capital.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.text.html.HTML;

public final class FilterSet {

    /**
     * Matches the empty gap between a lowercase and an uppercase letter, so "noteBox" becomes
     * "note Box".
     */
    private static final Pattern camelCaseBoundary = Pattern.compile("(?<=\\p{Lower})(?=\\p{Upper})");
    /**
     * This is a raw map whose values are Integer resource keys or String names, which is why
     * lookups test the value's type.
     */
    private final Map tagCodes = new HashMap();

    public FilterSet() {
        super();

        tagCodes.put("content", 1555);
        tagCodes.put("p", 1425);
        tagCodes.put("h1", 1424);
        tagCodes.put("h2", 1423);
        tagCodes.put("h3", 1422);
        tagCodes.put("h4", 1421);
        tagCodes.put("h5", 1420);
        tagCodes.put("h6", 1419);
        tagCodes.put("pre", 1418);
        tagCodes.put("address", 1417);
        tagCodes.put("td", 1416);
        tagCodes.put("th", 1415);
        tagCodes.put("tr", 1414);
        tagCodes.put("table", 1413);
        tagCodes.put("li", 1412);
        tagCodes.put("ol", 1411);
        tagCodes.put("ul", 1410);
        tagCodes.put("dd", 1409);
        tagCodes.put("dt", 1408);
        tagCodes.put("dir", 1407);
        tagCodes.put("menu", 1406);
        tagCodes.put("dl", 1405);
        tagCodes.put("div", 1676);
        tagCodes.put("section", 1545);
        tagCodes.put("header", 1684);
        tagCodes.put("footer", 1682);
        tagCodes.put("article", 1670);
        tagCodes.put("aside", 1672);
        tagCodes.put("nav", 1686);
        tagCodes.put("figure", 1680);
        tagCodes.put("figcaption", 1678);
        tagCodes.put("blockquote", 1674);
        tagCodes.put("a", 1660);
        tagCodes.put("img", 82);
    }

    public final void registerName(String tagName, String displayName) {
        ArgumentCheck.requireNonNull(displayName);
        // The key is lower-cased so lookups ignore case, and the stored String overrides any
        // built-in resource key for that tag.
        tagCodes.put(tagName.toLowerCase(), displayName);
    }

    public final String getName(String tagName) {
        final String key = tagName.toLowerCase();
        // An unknown tag comes back as its lower-cased name, so "SPAN" gives "span".
        if (tagCodes.containsKey(key)) {
            Object value = tagCodes.get(key);
            return ((value instanceof Integer) ? ResourceStrings.getString(((Integer) value).intValue()) : value.toString());
        }
        return key;
    }

    public final String getDisplayName(String tagName) {
        int namePos = tagName.indexOf('.');
        String displayName;
        // A name with no dot, or a dotted name registered as a whole, is handled as a plain tag.
        if (namePos < 0 || tagCodes.containsKey(tagName.toLowerCase())) {
            // p uses a different resource key from its map entry unless a String was registered
            // for it.
            if ("p".equalsIgnoreCase(tagName)) {
                Object value = tagCodes.get("p");
                return ((value instanceof Integer) ? ResourceStrings.getString(1503) : (String) value);
            }
            displayName = getName(tagName);
        } else {
            String preTag = tagName.substring(0, namePos);
            displayName = tagName.substring(namePos + 1);
            // Hyphens win over underscores, and camel-case splitting runs only when neither
            // appears. "big_title" gives "big title".
            if (displayName.contains("-"))
                displayName = displayName.replace('-', ' ');
            else
                if (displayName.contains("_"))
                    displayName = displayName.replace('_', ' ');
                else
                    displayName = camelCaseBoundary.matcher(displayName).replaceAll(" ");
            // Only the first character is raised, so "big title" becomes "Big title".
            if (!displayName.isEmpty() && Character.isLowerCase(displayName.charAt(0)))
                displayName = Character.toUpperCase(displayName.charAt(0)) + displayName.substring(1);
            // Any leading tag other than span is named first with the rest in brackets:
            // "div.note-box" gives the div's resource name followed by "(Note box)". "span.x" and
            // ".x" both give just "X".
            if (!preTag.isEmpty() && !HTML.Tag.SPAN.toString().equals(preTag))
                displayName = (new StringBuilder()).append(getName(preTag)).append(" (").append(displayName).append(')').toString();
        }
        return displayName;
    }

}
