package app.editor;

import com.lorvoria.editlive.common.EditorController;

import java.util.Collections;
import java.util.Map;

public final class CustomTagCodec {
    private static final String CUSTOM_PREFIX = "eljCustomAttribute";
    private static final String CUSTOM_SUFFIX = "end";

    /**
     * Replaces each placeholder key found in the settings map with its stored tag text; unknown
     * keys and surrounding text pass through, with quote repair tracked across segments.
     */
    public static String restoreCustomTags(String text, EditorController ctrl) {
        Map<String, String> customTags = ctrl == null
                ? Collections.<String, String>emptyMap()
                : ctrl.getTagController().getCustomTags();
        StringBuffer buf = new StringBuffer();
        boolean doubleQuote = false;
        int curPos = 0;
        while (curPos < text.length()) {
            int segmentStart = curPos;
            int tokenStart = text.indexOf(CUSTOM_PREFIX, curPos);
            if (tokenStart < 0) {
                appendText(buf, text.substring(curPos), doubleQuote);
                break;
            }
            // The suffix is taken as the first "end" after the prefix, so a key never contains
            // "end" after its counter.
            int tokenEnd = text.indexOf(CUSTOM_SUFFIX, tokenStart);
            if (tokenEnd < 0) {
                appendText(buf, text.substring(curPos), doubleQuote);
                break;
            }
            curPos = tokenEnd + CUSTOM_SUFFIX.length();
            String key = text.substring(tokenStart, curPos);
            if (customTags.containsKey(key)) {
                boolean b = appendText(buf, text.substring(segmentStart, tokenStart), doubleQuote);
                doubleQuote = b;
                String val = customTags.get(key);
                // a restored value holding a double quote inside a double-quoted attribute:
                // the attribute's opening quote becomes a single quote, and appendText
                // replaces the matching closing quote later
                if (!doubleQuote && val.indexOf('"') >= 0) {
                    int idx = buf.lastIndexOf("\"");
                    // Only switched when the latest quote in the output is a double quote, meaning
                    // an attribute is still open with that quote.
                    if (idx > buf.lastIndexOf("'")) {
                        doubleQuote = true;
                        buf.setCharAt(idx, '\'');
                    }
                }

                buf.append(val);
            } else {
                // An unknown key is copied as is, together with the text before it.
                boolean b = appendText(buf, text.substring(segmentStart, curPos), doubleQuote);
                doubleQuote = b;
            }
        }
        return buf.toString();
    }

    /*
     * Appends text to the given <code>sb</code>.
     * If <code>doubleQuoted</code> is true for the passed in parameter,
     * then if there are any double quotes in <code>str</code>, the first one found is replaced with
     * a single quote. This method returns the new value for <code>doubleQuoted</code>; it returns
     * <code>false</code> once such a double quote has been replaced.
     */
    private static boolean appendText(StringBuffer sb, String str, boolean doubleQuoted) {
        if (doubleQuoted) {
            int qind = str.indexOf('"');
            if (qind >= 0) {
                sb.append(str.substring(0, qind));
                sb.append('\'');
                sb.append(str.substring(qind + 1));
                doubleQuoted = false;
                return doubleQuoted;
            }
        }

        sb.append(str);
        return doubleQuoted;
    }

    /**
     * Replaces each <...> tag with a unique key and stores the whole tag, angle brackets included,
     * in the controller settings; ctrl must not be null.
     */
    public static String extractCustomTags(String text, EditorController ctrl) {
        int curPos = 0;
        StringBuilder cleanedText = new StringBuilder();
        while (curPos < text.length()) {
            int segmentStart = curPos;
            int tagStart = text.indexOf('<', curPos);
            if (tagStart < 0) {
                cleanedText.append(text.substring(curPos));
                break;
            }
            int tagEnd = text.indexOf('>', tagStart);
            // A '<' with no closing '>' is copied through unchanged and ends the scan.
            if (tagEnd < 0) {
                cleanedText.append(text.substring(curPos));
                break;
            }
            curPos = tagEnd + 1;
            String customTag = text.substring(tagStart, tagEnd + 1);
            // The shared static counter keeps keys unique across calls, e.g.
            // "eljCustomAttribute3end".
            // The editor's shared id counter, so custom-tag keys never repeat.
            String key = CUSTOM_PREFIX + HtmlConverter.nextId() + CUSTOM_SUFFIX;
            cleanedText.append(text.substring(segmentStart, tagStart));
            cleanedText.append(key);
            ctrl.getTagController()
                    .getCustomTags()
                    .put(key, customTag);
        }
        return cleanedText.toString();
    }
}
