/*
 * Cleans Word-generated HTML and then imports its images, reporting failures as log messages in a
 * Logged result rather than throwing them. The constructor normalizes the content, and filter runs
 * filterWith, which subclasses may extend. filterWith chains cleanHtml with ImageImporter.
 * cleanHtml applies WordHtmlRules, moves a lone span's dir attribute onto its paragraph, and
 * lowercases class values for non-strict fragments.
 */
package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter responsible for cleaning Word's HTML and importing its images.
 */
public abstract class WordHtmlFilter {

    private String content;
    private boolean strict;
    private boolean useFragment;

    public WordHtmlFilter(String content, boolean useFragment, boolean strict) {
        // Normalization happens once, here, before any filtering.
        this.content = WordInputNormalizer.normalize(content);
        this.useFragment = useFragment;
        this.strict = strict;
    }

    /**
     * Entry point; failures are reported in the result instead of being thrown.
     *
     * @return the outcome of the conversion
     */
    final public Logged<String> filter() {

        return filterSafely();
    }

    private Logged<String> filterSafely() {
        // Catches exceptions from filterWith, subclass overrides included, and turns them into an
        // empty string with a message.
        try {
            return filterWith(useFragment, strict, content);
        } catch (Exception e) {
            return Logged.withMessage("", "Failed to filter Word content..\n" + ExceptionText.describe(e));
        }
    }

    Logged<String> filterWith(boolean isFragment, boolean isStrict, String content) {
        final Logged<String> result = cleanHtml(isFragment, isStrict, content);
        return result.flatMap(new ImageImporter());
    }

    Logged<String> cleanHtml(boolean isFragment, boolean isStrict, String pastedHtml) {
        try {
            // Passes 0 to WordHtmlRules.clean for fragments and 1 for full documents.
            String html = WordHtmlRules.clean(pastedHtml, isFragment ? 0 : 1);

            StringBuilder sb = new StringBuilder(html);

            // moves a dir attribute of a paragraph's only span onto the paragraph and drops the span
            Rectif:
            for (int index = sb.length(); index >= 0; index--) {
                // Walks paragraphs from the end so that edits never shift the offsets of
                // paragraphs still to visit. Each pass jumps to the previous <p at or before
                // index, and the loop's decrement then steps past it; a -1 ends the loop.
                index = sb.lastIndexOf("<p", index);
                int pEnd = sb.indexOf("</p>", index);
                if (index >= 0 && pEnd >=0) {
                    String p = sb.substring(index, pEnd);
                    int sStart = p.indexOf("<span");
                    // 62 is '>'; the span must begin right after the paragraph's opening tag.
                    if (sStart >= 0 && p.indexOf(62) + 1 == sStart) {
                        String spanTag = p.substring(sStart, p.indexOf(62, sStart) + 1);
                        int sDirStart = spanTag.indexOf("dir=");
                        // 7 is the length of </span>, so the paragraph's content must end with the
                        // span's closing tag.
                        if (sDirStart >= 0 && p.lastIndexOf("</span>") + 7 == p.length()) {
                            String pTag = p.substring(0, p.indexOf(62) + 1);
                            int pDirStart = pTag.indexOf("dir=");
                            // Only paragraphs that already carry a dir attribute are rewritten.
                            if (pDirStart >= 0) {
                                String pDirStyle = readTagAt(p, pDirStart);
                                String sDirAttr = readTagAt(spanTag, sDirStart);
                                // Same direction on both tags: there is nothing to move, so the
                                // paragraph is left unchanged.
                                if (pDirStyle.equals(sDirAttr)) {
                                    continue Rectif;
                                }

                                // Edits run from the end of the paragraph backward so that earlier
                                // offsets stay valid. First the closing </span> goes, then the
                                // span tag, then the p's dir is replaced; e.g. <p dir=ltr><span
                                // dir=rtl>x</span></p> becomes <p dir=rtl>x</p>.
                                sb.replace(index + p.length() - 7, index + p.length(), "");
                                sb.replace(index + sStart, index + sStart + spanTag.length(), "");
                                sb.replace(index + pDirStart, index + pDirStart + pDirStyle.length(), sDirAttr);
                            }
                        }
                    }
                }
            }
            String string = sb.toString();

            // Only non-strict fragments get their class values lowercased.
            if (isFragment && !isStrict) {
                string = lowerCaseClasses(string);
            }

            return Logged.pure(string);
        } catch (Exception e) {
            // Unlike filterSafely, this reports only the exception's message, not a full
            // description.
            return Logged.withMessage("", "Failed to clean MS Office HTML.\n" + e.getMessage());
        }
    }

    /**
     * Returns the text from index up to the next space or >, whichever comes first; at dir= in <p
     * dir=ltr class=a> it yields dir=ltr.
     */
    private static String readTagAt(String html, int index) {
        int spaceIndex = html.indexOf(' ', index);
        int gtIndex = html.indexOf('>', index);
        int end = spaceIndex < gtIndex && spaceIndex != -1 ? spaceIndex : gtIndex;
        return html.substring(index, end);
    }

    private static String lowerCaseClasses(String string) {
        Matcher m;
        StringBuffer sb;
        // Group 2 is the class value up to whitespace or >, any quotes included, and it is
        // lowercased in place.
        m = Pattern.compile("(class=)([^>\\s]*)").matcher(string); //replace tags of type <td class="Bold"> with <td class="bold">
        sb = new StringBuffer();
        while (m.find()) {
            String res = m.group(2).toLowerCase();
            m.appendReplacement(sb, m.group(1) + res);
        }
        m.appendTail(sb);
        string = sb.toString();
        return string;
    }
}
