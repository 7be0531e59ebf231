/*
 * Extends the Word HTML filter by passing its result through cleanTables, which acts only when the
 * markup contains a table. It strips row and cell height attributes, col tags, RANGE anchors
 * inside cells, x:num attributes and bracketed formula text. It also removes @"; sequences within
 * the first style block.
 */
package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word HTML filter that additionally tidies up pasted tables.
 */
public final class WordHtmlCleaner extends WordHtmlFilter {

    /**
     * Matches a cell whose content is an anchor named RANGE...; the cell keeps only the anchor's
     * inner text, group 3.
     */
    private static final Pattern anchorPattern =
            Pattern.compile("(<td.*?>)(<a\\s*?name=\"RANGE[^\"]*\">(.*?)</a>)(</td>)");

    private static final Pattern colPattern =
            Pattern.compile("<col.*?>");

    /**
     * Group 2, the height attribute up to the next whitespace or >, is dropped; groups 1 and 3 are
     * kept.
     */
    private static final Pattern rowHeightPattern =
            Pattern.compile("(<tr.*?)(height=[^\\s>]*)(.*?>)");

    private static final Pattern cellHeightPattern =
            Pattern.compile("(<td.*?)(height=[^\\s>]*)(.*?>)");

    /**
     * DOTALL lets a cell tag span several lines, and the optional = also catches a bare x:num.
     */
    private static final Pattern cellNumPattern =
            Pattern.compile("(<td.*?)(x:num=?[^\\s>]*)(.*?>)", Pattern.DOTALL | Pattern.MULTILINE);

    private final Mapper<String, String> cleaner = new Mapper<String, String>() {
        public String apply(String input) {
            return cleanTables(input);
        }
    };

    public WordHtmlCleaner(String content, boolean fragment, boolean strict) {
        super(content, fragment, strict);
    }

    /**
     * Runs the base filter, including image import, and then applies cleanTables to the logged
     * value.
     */
    final Logged<String> filterWith(boolean isFragment, boolean strict, String content) {

        final Logged<String> result = super.filterWith(isFragment, strict, content);
        return result.map(cleaner);
    }

    public static String cleanTables(String html) {
        String string = html;

        // Lowercasing makes this check case-insensitive, so <TABLE also triggers cleanup, although
        // the patterns below match case-sensitively.
        if(html.toLowerCase().contains("<table")){

            string = replaceGroups(string, rowHeightPattern);

            string = replaceGroups(string, cellHeightPattern);

            Matcher m = colPattern.matcher(string);
            string = m.replaceAll("");

            m = anchorPattern.matcher(string);
            StringBuffer sb = new StringBuffer();
            while(m.find()) {
                // Example: <td x><a name="RANGE1">5</a></td> becomes <td x>5</td>.
                String replacement = m.group(1) + m.group(3) + m.group(4);
                m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(sb);
            string = sb.toString();

            string = replaceGroups(string, cellNumPattern);
            string = stripBracketFormulas(string);

            // Only the first style block is edited, and only its @"; sequences are removed.
            int start = string.indexOf("<style");
            if (start >= 0) {
                int end = string.indexOf("</style>") + "</style>".length();
                final String prefix = string.substring(0, start);
                final String suffix = string.substring(end);
                final String style = string.substring(start, end);
                final String xml = style.replaceAll("@\";", "");
                string = prefix + xml + suffix;
            }
        }
        return string;
    }

    private static String stripBracketFormulas(String string) {
        // Matches literal \[ ... \] text up to the following semicolon, optionally preceded by a
        // cell start tag and followed by </td>, both taken possessively.
        Matcher matcher = Pattern.compile("(<td.*?>)?+\\\\\\[.*?\\\\].*?;(</td>)?+", Pattern.DOTALL | Pattern.MULTILINE).matcher(string);
        StringBuffer buffer = new StringBuffer();
        while(matcher.find()){
            // Without a leading cell tag the match is deleted. With one, the match is written back
            // unchanged, with backslashes and dollar signs escaped for appendReplacement.
            if(matcher.group(1)==null) matcher.appendReplacement(buffer, "");
            else {
                String r = matcher.group().replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\$"); // replacing special regex characters in replacement
                matcher.appendReplacement(buffer, r);
            }
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Rebuilds the string keeping groups 1 and 3 of each match and dropping group 2; e.g. <tr
     * height=20 class=x> becomes <tr  class=x>. quoteReplacement stops $ or \ in the kept text
     * from being read as group references.
     */
    private static String replaceGroups(String string, Pattern pattern) {
        StringBuffer sb;
        Matcher m = pattern.matcher(string);
        sb = new StringBuffer();
        while (m.find()) {
            String replacement = m.group(1) + m.group(3); // drop the middle group
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
