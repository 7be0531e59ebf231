/*
 * Turns pasted or dropped HTML into a body fragment fit for the editor, and separately serializes
 * the editor's own selection for copying out. clean runs the paste filters, an HtmlParser
 * configured from the editor config, a scan for a declared charset, fragment-marker trimming, URL
 * rewriting and, by DisplayMode, style handling. Its results live in shared fields. A meta tag may
 * change charset, and the new value stays for later calls. styles holds the stylesheet left for
 * the caller, read through getStyles after cleanWithSheet or cleanWordHtml. The static
 * serializeSelection writes the pane's selection as HTML trimmed to its enclosing elements.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class PasteProcessor {

    static final Log log;
    /**
     * Group 1 captures an image's src value.
     */
    private static final Pattern imgPattern =
            Pattern.compile("<img[^>]*src=\"([^>\"]*)\"[^>]*>");
    /**
     * Group 1 captures an object's data value; DOTALL lets a match run across lines to the closing
     * tag.
     */
    private static final Pattern objectPattern =
            Pattern.compile("<object[^>]*data=\"([^>\"]*)\"[^>]*>.*?</object>", Pattern.DOTALL | Pattern.MULTILINE);

    final EditorController editor;
    Charset charset;
    String styles;

    final PasteFilterChain filterChain;
    static final BiMapper<String, String, String> replacers;
    /**
     * Rebuilds the HTML match by match with appendReplacement and appendTail, so text between
     * matches is copied unchanged.
     */
    static final TriMapper<String, String, Pattern, String> srcRewriter = new TriMapper() {

        @Override
        public final Object apply(Object baseArg, Object htmlArg, Object patternArg) {
            String outputStr    = (String)baseArg;
            String html         = (String)htmlArg;
            Pattern pattern     = (Pattern)patternArg;
            Matcher m = pattern.matcher(html);
            StringBuffer sb = new StringBuffer();

            while (m.find()) {
                String value = m.group(0);
                String url = m.group(1);
                // only URLs without a scheme are resolved against the base
                if (url.indexOf(':') < 0) {
                    value = value.replaceAll(url, UrlEncoder.resolveRelative(outputStr, url));
                }
                m.appendReplacement(sb, value);
            }

            m.appendTail(sb);
            return sb.toString();
        }
    };

    static {
        log = LogFactory.getLog(PasteProcessor.class);
        // Combines the object and image rewriters into the single two-argument mapper that clean
        // applies.
        replacers = Functions.composeBi(rewriteIfContains("<object", objectPattern), rewriteIfContains("<img", imgPattern));
    }

    public PasteProcessor(EditorController editor) {
        this.editor = editor;
        // The editor's effective charset is the source charset; when it is missing or the editor
        // is null, the default applies. A meta tag in pasted HTML can replace it later.
        charset = this.editor == null ? null : this.editor.getEffectiveCharset();
        if (charset == null)
            charset = Encodings.DEFAULT_CHARSET;
        filterChain = new PasteFilterChain(editor);
    }

    public final void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * Counts the element and all its ancestors: null gives 0 and a root gives 1.
     */
    private static int depth(Element el) {
        int i;
        for (i = 0; el != null; i++) {
            el = el.getParentElement();
        }

        return i;
    }

    public static String serializeSelection(HtmlConverter converter, EditLivePane pane, ConfigSettings config) throws IOException, BadLocationException {
        // The pane's caret and document must be these editor types, or the casts throw
        // ClassCastException.
        EditorCaret caret = (EditorCaret) pane.getCaret();
        EditorDocument doc = (EditorDocument) pane.getDocument();
        String htmlContent;
        List ancestors;
        // A cell selection is written from the table that encloses its first selected element.
        if (caret.isInSelection()) {
            log.debug("Copying table selection.");
            ancestors = caret.getSelectedElementsView();
            Element selectedCell = (Element) ancestors.iterator().next();
            Element selectedTable = TableUtils.getEnclosingTable(selectedCell);
            ElementTable table = new ElementTable(selectedTable);
            htmlContent = table.toHtmlExcluding(ancestors);
        } else {
            Element start = caret.getDotElement();
            Element end = caret.getMarkElement();
            int selStart = pane.getSelectionStart();
            int selEnd = pane.getSelectionEnd();

            boolean isPartialTableSelection = false;
            // When dot and mark are in the same element, its ancestor names are used directly.
            if (start == end) {
                ancestors = EditLiveWriter.ancestorNames(start);
            } else {
                Element owner;
                Element startAncestor;
                Element endAncestor = end;
                // walk both elements up to their closest common ancestor
                for (startAncestor = start; startAncestor != endAncestor;) {
                    if (startAncestor == null || endAncestor == null) {
                        startAncestor = null;
                        break;
                    }
                    // The deeper side climbs alone and equal depths climb together. For example, a
                    // start at depth 5 and an end at depth 3 climb until both are at depth 3, then
                    // step up in pairs until they meet; if either runs out, the owner becomes
                    // null.
                    int depth1 = depth(startAncestor);
                    int depth2 = depth(endAncestor);
                    if (depth1 == depth2)
                        startAncestor = startAncestor.getParentElement();
                    else
                    if (depth1 > depth2)
                    {
                        startAncestor = startAncestor.getParentElement();
                        continue;
                    }
                    endAncestor = endAncestor.getParentElement();
                }

                owner = startAncestor;
                ancestors = EditLiveWriter.ancestorNames(owner);
                // A selection inside one table cell keeps the cell tag at the front of the
                // ancestor list. Two content leaves under the same parent put that parent first
                // and set the flag that wraps the result in a marked paragraph.
                if (ElementUtils.getTag(owner) == HTML.Tag.TH || ElementUtils.getTag(owner) == HTML.Tag.TD) {
                    ancestors.add(0, ElementUtils.getTag(owner).toString());
                } else if (ElementUtils.getTag(start) == HTML.Tag.CONTENT &&
                         ElementUtils.getTag(end) == HTML.Tag.CONTENT && owner == start.getParentElement()) {
                    ancestors.add(0, ElementUtils.getTag(owner).toString());
                    isPartialTableSelection = true;
                }
            }
            StringWriter wr = new StringWriter();

            // Only the selected range is written: it starts at selStart and is selEnd minus
            // selStart characters long.
            EditLiveWriter writer = EditLiveWriter.create(wr, doc, selStart, (selEnd - selStart), config, Maybe.<Integer>empty());
            writer.write();

            String textContent = wr.toString();
            htmlContent = converter.serialize(textContent);
            htmlContent = EditLiveWriter.extractBody(htmlContent ,ancestors);
            if (isPartialTableSelection) {
                htmlContent =  "<p><!--startfragment-->" + htmlContent + "<!--endfragment--></p>";
            }
        }
        return htmlContent;
    }

    private static String extractStyle(String styles) {
        String extracted = "";
        int startStyle;
        // Finds the first <style tag, ignoring case. Only if a </style follows does it pass the
        // text through that closing tag's '>' to extractStyleContent; otherwise the result is
        // empty.
        if ((startStyle = styles.toLowerCase().indexOf("<style")) >= 0 && styles.toLowerCase().indexOf("</style", startStyle) >= 0) {
            int endStyle = styles.indexOf('>', styles.toLowerCase().indexOf("</style", startStyle));
            extracted = HtmlConverter.extractStyleContent(styles.substring(startStyle, endStyle+1));
        }
        return extracted;
    }

    /**
     * Holds what the last clean left: the trimmed embedded sheet, or null after the clean and
     * inline modes.
     */
    public final String getStyles() {
        return styles;
    }

    /**
     * Cleans the given HTML on the paste handler and returns the resulting body fragment.
     * In embedded-style mode the styles the fragment needs are left in {@link #getStyles()};
     * in inline mode they are moved into style attributes.
     */
    public final String cleanWithSheet(final String s, final DisplayMode type, final StyleSheet sheet) {
        final LoadTracker loadTracker = editor.getLoadTracker();
        // Cleaning runs under the load tracker's timeout. baseUrl is passed as null, so the URL
        // rewriters return the content unchanged.
        return (String) loadTracker.runWithTimeout(new Thunk() {
            @Override
            public final Object get() {
                return clean(s, null, type, sheet, loadTracker);
            }
        });
    }

    private String clean(String html, String baseUrl, DisplayMode type, StyleSheet sheet, LoadTracker loadTracker) {
        // Paste filters see the raw pasted text, before any parsing or wrapping.
        StringBuilder buffer = new StringBuilder(filterChain.filter(html));
        ConfigSettings d = editor.getConfig();
        HtmlParser parser = new HtmlParser(d, loadTracker);
        HtmlDefaults.applyDefaults(parser, EditorController.getAppName());
        parser.setRemoveStyles(false);
        parser.setWrapCustomTags();
        parser.setUppercaseAttr(false);
        parser.setVipTags();
        parser.setLogicalEmphasis(!d.isOutputMarkup());
        parser.setQuoteMarks(true);
        parser.setAllowUnknownTags();
        // Word mode is on only for HTML_CLEAN.
        parser.setWordMode(type == DisplayMode.HTML_CLEAN);
        int idx = -1;
        String lowerCaseHtml = buffer.toString().toLowerCase();

        // pick up the charset declared by a content-type meta tag
        for (idx = lowerCaseHtml.indexOf("<meta"); idx >= 0;) {
            int j;

            if ((j = lowerCaseHtml.indexOf('>', idx)) < 0) {
                break;
            }

            String meta = lowerCaseHtml.substring(idx, j);
            if (!(meta.indexOf("http-equiv") <= 0 || meta.indexOf("content-type") <= 0)) {
                int t;
                if ((t = meta.indexOf("charset=")) > 0 && (j = meta.indexOf('"', t)) > 0) {
                    String charSetName = meta.substring(t + 8, j).trim();
                    if (Charset.isSupported(charSetName))
                        charset = Charset.forName(charSetName);
                    else {
                        log.debug("Unsupported encoding: "
                                + charSetName
                                + ", using platform default encoding");
                    }
                    break;
                }
            }
            idx = lowerCaseHtml.indexOf("<meta", idx + 1);
        }

        // Content without a body is wrapped in a minimal document shell, so the parser always gets
        // a whole page.
        if (!lowerCaseHtml.contains("<body")) {
            // a bare list item fragment is wrapped in a list before the document shell is added
            String fragmentTest = buffer.toString().trim();
            if (fragmentTest.startsWith("<li")) {
                buffer.insert(0,"<ul><!--startfragment-->");
                buffer.append("<!--endfragment--></ul>");
            }

            buffer.insert(0, "<html><head></head><body>");
            buffer.append("</body></html>");
        }
        StringReader reader = new StringReader(buffer.toString());
        parser.setCharset(charset);
        parser.setOutputCharset(editor.getEffectiveCharset());
        StringWriter writer = new StringWriter();
        // The parser reads with charset and writes with the editor's effective charset.
        parser.parse(reader, writer, buffer.length(), editor.getEventBroadcaster().getCustomTags());
        String content = writer.toString();
        if (type == DisplayMode.HTML_STYLED_EMBEDDED || type == DisplayMode.HTML_STYLED_INLINE) {
            // Styled modes take the style block from the parsed output before the body is cut out.
            styles = extractStyle(content);
        }

        // 20 is the length of the start marker, so startContent points just past it.
        int startContent = content.toLowerCase().indexOf("<!--startfragment-->") + 20;
        int endContent = content.toLowerCase().indexOf("<!--endfragment-->");
        if (startContent > 0 && endContent > 0) {
            String fragment = content.substring(startContent, endContent);
            int tableStart = fragment.toLowerCase().indexOf("<table");
            // With no <table, tableStart is -1 and every index is at least -1, so the fragment is
            // kept. With a table, its row and cell tags must appear at or after it.
            if (fragment.toLowerCase().indexOf("<tr") >= tableStart
                    && fragment.toLowerCase().indexOf("<td") >= tableStart) {
                content = fragment;
            }
        }

        // Leftover markers are removed whether or not the fragment was taken.
        content = TextUtils.replaceAll(TextUtils.replaceAll(content, "<!--startfragment-->", ""), "<!--endfragment-->", "").trim();
        content = replacers.apply(baseUrl, content);
        if ((styles != null) && (type == DisplayMode.HTML_STYLED_EMBEDDED)) {
            RuleSource newSheet = RuleSource.createDefault(false);
            newSheet.addRule(styles);

            // keep only the rules used by the content and not already in the editor's sheet
            ArrayList list = new ArrayList();
            // Every opening tag adds its name; when it has a class, it adds both tag.class and
            // .class instead, all lower-cased, so <p class="Note"> adds p.note and .note.
            Pattern tagPattern = Pattern.compile("<([^/][^>\\s]*)[^>]*>");
            Pattern tagClass = Pattern.compile("\\sclass=([\"|']?)([^>\"]*)(\\1)[\\s|>]");

            Matcher tagMatch = tagPattern.matcher(content);
            while (tagMatch.find()) {
                Matcher classMatch = tagClass.matcher(tagMatch.group());
                if (classMatch.find()) {
                    list.add(
                            (tagMatch.group(1)
                            + '.'
                            + classMatch.group(2)).toLowerCase());
                    list.add(
                            ("."
                            + classMatch.group(2)).toLowerCase());
                } else {
                    list.add(tagMatch.group(1).toLowerCase());
                }
            }

            // Names the editor's sheet already defines are dropped from the needed list, so the
            // loop below removes those rules from the pasted sheet.
            for (Enumeration e = sheet.getStyleNames();
                    e.hasMoreElements();) {
                list.removeAll(Collections.singleton(e.nextElement().toString().toLowerCase()));
            }

            for (Enumeration e2 = newSheet.getStyleNames();
                    e2.hasMoreElements();) {
                Object name = e2.nextElement();
                // Rules whose names start with a: are kept even when no tag uses them.
                if (!list.contains(name.toString().toLowerCase())
                        && !name.toString().toLowerCase().startsWith("a:")) {
                    newSheet.removeStyle(name.toString());
                }
            }

            // The default rule is dropped before the rules are written out and reduced again to
            // their style contents.
            newSheet.removeStyle("default");
            StringBuffer cleaned = new StringBuffer();
            newSheet.writeRules(cleaned, "\n", false, d.isOutputMarkup(), "  ", false);
            styles = extractStyle(cleaned.toString());
            log.debug("Styles: " + styles);
        } else if (type != DisplayMode.HTML_STYLED_INLINE){
            styles = null;
        }
        if (content.contains("<body")) {
            // Everything up to the '>' of the body start tag, and from </body> on, is removed,
            // leaving only the body's content.
            content = content.substring(content.indexOf('>', content.indexOf("<body")) + 1, content.length()).trim();
            if (content.contains("</body>")) {
                content = content.substring(0, content.indexOf("</body>")).trim();
            }
        }

        if (type == DisplayMode.HTML_STYLED_INLINE && styles != null) {
            // Inline mode moves the styles into attributes, keeping selector case when markup
            // output is set, then clears them so getStyles returns null.
            InlineStyleFilter filter = new InlineStyleFilter(d.isOutputMarkup());
            content = filter.applyStyles(styles, content);
            styles = null;
        } else if (type == DisplayMode.HTML_CLEAN) {
           // Clean mode turns a zero table border into a visible one: <table width="100%"
           // border="0"> becomes <table width="100%" border='1'>.
           content = Pattern.compile("(<table[^>]*) border=['\"]?0['\"]?").matcher(content).replaceAll("$1 border='1'");
        }
        return content;
    }

    /**
     * The returned mapper leaves the HTML unchanged when the base URL is null or the lower-cased
     * HTML does not contain tagPrefix.
     */
    private static BiMapper<String, String, String> rewriteIfContains(final String tagPrefix, final Pattern pattern) {
        return new BiMapper() {

            @Override
            public final Object apply(Object baseArg, Object htmlArg) {
                String s = (String)baseArg;
                String html = (String)htmlArg;
                if (s != null && html.toLowerCase().contains(tagPrefix)) {
                    return srcRewriter.apply(s, html, pattern);
                } else {
                    return html;
                }
            }
        };
    }

    public final String cleanWordHtml(DisplayMode type, StyleSheet sheet, String htmlToClean) {
        log.debug("Clean word");
        String s = cleanWithSheet(htmlToClean, type, sheet);
        // Clears styles for clean mode, so getStyles returns null after this call.
        if( type == DisplayMode.HTML_CLEAN ) {
            styles = null;
        }
        return s;
    }

}
