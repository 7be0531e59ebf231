package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.HTML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.tidy.Tidy;

/**
 * The editor's HTML cleaner: it reads HTML (or XML) leniently into a W3C DOM and writes it back
 * out, well formed and as the settings ask. The parsing and printing are handed on to JTidy; this
 * class holds the editor's settings for it (the tags of the custom views, the editor's own custom
 * elements, the head and body that the configuration adds, the title) and applies them.
 */
public final class HtmlParser {

    /** The editor's own elements, which stand for custom content while it is edited. */
    private static final String EDITOR_TAGS = "eljcustomtag eljembeddedscript elmath";

    /** The media elements, which the cleaner does not know: in-line, their sources and tracks empty. */
    private static final String MEDIA_TAGS = "video audio source track";

    private static final Pattern TAG_NAME = Pattern.compile("</?([A-Za-z][A-Za-z0-9_:.-]*)");

    private static String emptyTags = "";
    private static String blockTags = "";
    private static String inlineTags = "";
    private static String preTags = "";

    private final LoadTracker tracker;
    private Tidy tidy;
    private final Properties tagDeclarations = new Properties();
    private final Set<String> declaredTags = new LinkedHashSet<String>();
    private boolean trimWhitespace;
    private boolean allowUnknownTags;
    private boolean useVipTags;
    private boolean useWcmTags;
    private boolean wrapCustomTagsInP;
    private boolean allowLineWrap = true;
    private boolean removeStyles;
    private boolean fragment;
    private int wrapLength;
    private String generator;
    private String title;
    private Node headConfig;
    private Node bodyConfig;
    private ElementFilter elementFilter;

    public HtmlParser(ConfigSettings config) {
        this(config, null);
    }

    /**
     * @param config  the editor's settings; the callers pass them on through the setters
     * @param tracker when given, each parse runs under its time-out
     */
    public HtmlParser(ConfigSettings config, LoadTracker tracker) {
        this.tracker = tracker;
        reset();
    }

    // ---- the tag lists of the custom views, shared by every parser

    public static void setEmptyTags(String tags) {
        emptyTags = tags;
    }

    public static void setBlockTags(String tags) {
        blockTags = tags;
    }

    public static void setInlineTags(String tags) {
        inlineTags = tags;
    }

    public static void setPreTags(String tags) {
        preTags = tags;
    }

    /** Whether the name is one of the block tags of the custom views, or an HTML block tag. */
    public static boolean isBlockTag(String name) {
        HTML.Tag tag = HTML.getTag(name.toLowerCase());
        return (tag != null && tag.isBlock()) || (" " + blockTags + " ").contains(" " + name.toLowerCase() + " ");
    }

    /** Declares the shared tag lists and the editor's own elements to this parser. */
    public void applySettings() {
        tagDeclarations.setProperty("new-empty-tags", newTags(emptyTags) + " source track");
        tagDeclarations.setProperty("new-blocklevel-tags", newTags(blockTags));
        tagDeclarations.setProperty("new-pre-tags", newTags(preTags));
        // The empty tags are in-line tags too, as source and track are: declared only empty, the cleaner drops them and what follows.
        tagDeclarations.setProperty("new-inline-tags", newTags(inlineTags) + " " + newTags(emptyTags) + " " + EDITOR_TAGS + " " + MEDIA_TAGS);
        tidy.setConfigurationFromProps(tagDeclarations);
    }

    /** The names that are no HTML tags: a declared tag loses the cleaner's own model of it (an object's params). */
    private static String newTags(String names) {
        StringBuilder unknown = new StringBuilder();
        for (String name : names.trim().split("\\s+")) {
            if (HTML.getTag(name) == null) {
                unknown.append(name).append(' ');
            }
        }
        return unknown.toString();
    }

    // ---- settings

    /** A new configuration: quiet, no report, output even for broken input, no wrapping. */
    public void reset() {
        tidy = new Tidy();
        tidy.setErrout(new PrintWriter(new StringWriter()));
        tidy.setQuiet(true);
        tidy.setShowWarnings(false);
        tidy.setShowErrors(0);
        tidy.setForceOutput(true);
        tidy.setTidyMark(false);
        tidy.setWraplen(0);
        tidy.setInputEncoding("UTF-8");
        tidy.setOutputEncoding("UTF-8");
        wrapLength = 0;
        declaredTags.clear();
        applySettings();
    }

    /** Back to the editor's defaults: nothing trimmed, no extra tags, no title, head or body. */
    public void resetAll() {
        trimWhitespace = false;
        allowUnknownTags = false;
        useVipTags = false;
        useWcmTags = false;
        wrapCustomTagsInP = false;
        allowLineWrap = true;
        removeStyles = false;
        fragment = false;
        title = null;
        headConfig = null;
        bodyConfig = null;
    }

    /** Forgets the tags declared for the last input. */
    public void resetState() {
        declaredTags.clear();
    }

    public void resetFormatting() {
        tidy.setSmartIndent(false);
        tidy.setIndentAttributes(false);
    }

    public void resetDefaults() {
        tidy.setQuiet(true);
        tidy.setShowWarnings(false);
    }

    /** No presentational clean-up. */
    public void clearAll() {
        tidy.setMakeClean(false);
    }

    /** Links are left as written. */
    public void clearLinks() {
        tidy.setFixUri(false);
    }

    /** Text in blocks and lists is not wrapped in paragraphs. */
    public void clearLists() {
        tidy.setEncloseBlockText(false);
    }

    /** No mark of the cleaner in the head. */
    public void clearHead() {
        tidy.setTidyMark(false);
    }

    /** Empty paragraphs of the body stay. */
    public void clearBody() {
        tidy.setDropEmptyParas(false);
    }

    /** Empty elements, such as empty table cells, stay. */
    public void clearTables() {
        tidy.setTrimEmptyElements(false);
    }

    public void setShowHeadings(boolean show) {
        tidy.setQuiet(!show);
    }

    /** Images get no alternative text they did not have. */
    public void clearMedia() {
        tidy.setAltText(null);
    }

    public void clearFlags() {
        tidy.setOnlyErrors(false);
        tidy.setWriteback(false);
    }

    /** Font tags stay. */
    public void clearEmphasis() {
        tidy.setDropFontTags(false);
    }

    /** Styles and classes are not merged. */
    public void clearStyles() {
        tidy.setJoinStyles(false);
        tidy.setJoinClasses(false);
    }

    public void setLogicalEmphasis(boolean logical) {
        tidy.setLogicalEmphasis(logical);
    }

    public void clearQuotes() {
        tidy.setQuoteMarks(false);
    }

    /** Attributes the cleaner does not know stay. */
    public void clearUnknown() {
        tidy.setDropProprietaryAttributes(false);
    }

    /** Characters are not replaced by ASCII look-alikes. */
    public void clearEncoding() {
        tidy.setAsciiChars(false);
    }

    public void setIndentContent(boolean indent) {
        tidy.setIndentContent(indent);
    }

    /** Attribute values are not upper- or lower-cased. */
    public void clearNames() {
        tidy.setLowerLiterals(false);
    }

    /** Attribute values and scripts are not wrapped. */
    public void clearLineWrap() {
        tidy.setWrapAttVals(false);
        tidy.setWrapScriptlets(false);
    }

    /** Whether XHTML is written. */
    public void setOutputMarkup(boolean markup) {
        tidy.setXHTML(markup);
    }

    public void setOmitMarkup(boolean omit) {
        tidy.setXHTML(!omit);
    }

    /** Whether a line break follows each br. */
    public void setSpaceAfter(boolean space) {
        tidy.setBreakBeforeBR(space);
    }

    public void setUppercaseTags(boolean upper) {
        tidy.setUpperCaseTags(upper);
    }

    public void setUppercaseAttr(boolean upper) {
        tidy.setUpperCaseAttrs(upper);
    }

    public void clearAttributes() {
        tidy.setLiteralAttribs(false);
    }

    public void setNumericEntities(boolean numeric) {
        tidy.setNumEntities(numeric);
    }

    public void setQuoteMarks(boolean quote) {
        tidy.setQuoteMarks(quote);
    }

    public void setEncloseText(boolean enclose) {
        tidy.setEncloseText(enclose);
    }

    public void setShowBodyOnly(boolean bodyOnly) {
        tidy.setPrintBodyOnly(bodyOnly);
    }

    /** The input is a fragment of a page: it gets none of the head, title and generator of a page. */
    public void setFragmentMode(boolean fragmentMode) {
        fragment = fragmentMode;
    }

    /** Broken input is still read and written. */
    public void setReadLeniently(boolean lenient) {
        tidy.setForceOutput(lenient);
    }

    /** XML in, XML out. */
    public void setXmlMode(boolean xml) {
        tidy.setXmlTags(xml);
        tidy.setXmlOut(xml);
    }

    public void setXmlWhitespace(boolean xmlSpace) {
        tidy.setXmlSpace(xmlSpace);
    }

    /** Cleans HTML saved by Word. */
    public void setWordMode(boolean word) {
        tidy.setWord2000(word);
    }

    public void setWrapLength(int length) {
        wrapLength = length;
        tidy.setWraplen(allowLineWrap ? length : 0);
    }

    public void setAllowLineWrap(boolean allow) {
        allowLineWrap = allow;
        tidy.setWraplen(allow ? wrapLength : 0);
    }

    /** Whether the configuration asks for wrapping the settings do not yet allow. */
    public boolean needsWrap() {
        return wrapLength > 0 && !allowLineWrap;
    }

    public void setWrap(boolean wrap) {
        setAllowLineWrap(wrap);
    }

    /** Whether the output settings agree: XML output needs XML or XHTML. */
    public boolean isValid() {
        return !tidy.getXmlOut() || tidy.getXmlTags() || tidy.getXHTML();
    }

    /** Makes the output settings agree: XML output of HTML is written as XHTML. */
    public void fixup() {
        if (tidy.getXmlOut() && !tidy.getXmlTags()) {
            tidy.setXHTML(true);
        }
    }

    /** The encoding the input would be read in (Readers bring characters already). */
    public void setCharset(Charset charset) {
        if (charset != null) {
            tidy.setInputEncoding(charset.name());
        }
    }

    /** The encoding of the output: characters it lacks are written as entities. */
    public void setEncoding(String encoding) {
        tidy.setOutputEncoding(encoding);
    }

    public void setOutputCharset(Charset charset) {
        if (charset != null) {
            tidy.setOutputEncoding(charset.name());
        }
    }

    public String getEncoding() {
        return tidy.getOutputEncoding();
    }

    public void setTrimWhitespace(boolean trim) {
        trimWhitespace = trim;
    }

    public boolean isPreserveWhitespace() {
        return !trimWhitespace;
    }

    /** Tags the editor does not know are kept: declared to the cleaner as they are met. */
    public void setAllowUnknownTags(boolean allow) {
        allowUnknownTags = allow;
    }

    public void setAllowUnknownTags() {
        setAllowUnknownTags(true);
    }

    /** Tags of the vip: namespace are kept. */
    public void setUseVipTags(boolean use) {
        useVipTags = use;
    }

    public void setVipTags() {
        setUseVipTags(true);
    }

    /** Tags of the wcm: namespace are kept. */
    public void setUseWcmTags(boolean use) {
        useWcmTags = use;
    }

    /** Whether kept unknown tags are inline, so that text in them is put in paragraphs. */
    public void setWrapCustomTagsInP(boolean wrap) {
        wrapCustomTagsInP = wrap;
    }

    public void setWrapCustomTags() {
        setWrapCustomTagsInP(true);
    }

    /** Style attributes and style elements are dropped. */
    public void setRemoveStyles(boolean remove) {
        removeStyles = remove;
    }

    /** The name written as the generator of whole documents; null for none. */
    public void setDocumentBase(String name) {
        generator = name;
    }

    public void setDocumentTitle(String documentTitle) {
        title = documentTitle;
    }

    /** The configuration's head: its elements are added to a document's head when missing. */
    public void setHead(Node head) {
        headConfig = head;
    }

    /** The configuration's body: its attributes are given to a document's body. */
    public void setBody(Node body) {
        bodyConfig = body;
    }

    /** The filter whose style content replaces that of the document's style element. */
    public void setElementFilter(ElementFilter filter) {
        elementFilter = filter;
    }

    // ---- parsing and writing

    /**
     * Reads the HTML into a DOM and, when out is given, writes it back out cleaned.
     *
     * @param in         the HTML
     * @param out        receives the cleaned HTML, or null
     * @param length     the length of the input, to size buffers
     * @param customTags the custom content of the editor by the id of the element that stands for it
     * @return the document
     */
    public Document parse(final Reader in, final Writer out, final int length, final Map<String, String> customTags) {
        if (tracker == null) {
            return parseNow(in, out, length);
        }
        return tracker.runWithTimeout(new Thunk<Document>() {
            @Override
            public Document get() {
                return parseNow(in, out, length);
            }
        });
    }

    private Document parseNow(Reader in, Writer out, int length) {
        String text = readAll(in, length);
        declareTags(text);
        Document document = tidy.parseDOM(new StringReader(text), null);
        if (document == null) {
            return null;
        }
        completeDocument(document);
        if (out != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(length);
            if (tidy.getPrintBodyOnly()) {
                writeBody(document, bytes);
            } else {
                tidy.pprint(document, bytes);
            }
            try {
                out.write(bytes.toString(tidyToJava(getEncoding())));
                out.flush();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Unable to write the cleaned HTML", e);
            }
        }
        return document;
    }

    /** Writes the document out as it is. */
    public void writeDocument(Document document, int length, OutputStream out) {
        tidy.pprint(document, out);
    }

    /** Writes an element and what it holds. */
    public void serialize(Node node, int indent, OutputStream out) {
        tidy.pprint(node, out);
    }

    private void writeBody(Document document, OutputStream out) {
        NodeList bodies = document.getElementsByTagName("body");
        if (bodies.getLength() == 0) {
            tidy.pprint(document, out);
            return;
        }
        for (Node child = bodies.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            tidy.pprint(child, out);
        }
    }

    private static String readAll(Reader in, int length) {
        StringBuilder text = new StringBuilder(Math.max(length, 16));
        char[] buffer = new char[4096];
        try {
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                text.append(buffer, 0, n);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Unable to read the HTML", e);
        }
        return text.toString();
    }

    /** The Java name of an encoding as the cleaner names it (UTF8, ISO8859_1 ...). */
    private static String tidyToJava(String encoding) throws UnsupportedEncodingException {
        if (encoding == null) {
            return "UTF-8";
        }
        try {
            return Charset.forName(encoding).name();
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    /**
     * Declares to the cleaner the tags of the input it would otherwise drop: the vip: and wcm: tags
     * when kept, and any tag HTML does not know when unknown tags are allowed.
     */
    private void declareTags(String text) {
        if (!allowUnknownTags && !useVipTags && !useWcmTags) {
            return;
        }
        Matcher matcher = TAG_NAME.matcher(text);
        boolean added = false;
        while (matcher.find()) {
            String name = matcher.group(1).toLowerCase();
            boolean keep = (useVipTags && name.startsWith("vip:")) || (useWcmTags && name.startsWith("wcm:"))
                    || (allowUnknownTags && HTML.getTag(name) == null);
            if (keep && !(" " + EDITOR_TAGS + " " + emptyTags + " " + blockTags + " " + inlineTags + " " + preTags + " ").contains(" " + name + " ")) {
                added |= declaredTags.add(name);
            }
        }
        if (added) {
            StringBuilder names = new StringBuilder();
            for (String name : declaredTags) {
                names.append(name).append(' ');
            }
            String key = wrapCustomTagsInP ? "new-inline-tags" : "new-blocklevel-tags";
            Properties declarations = new Properties();
            declarations.putAll(tagDeclarations);
            declarations.setProperty(key, tagDeclarations.getProperty(key) + " " + names);
            tidy.setConfigurationFromProps(declarations);
        }
    }

    /** Gives the document the configured head, body, title and generator and the filter's style. */
    private void completeDocument(Document document) {
        if (removeStyles) {
            removeStyles(document.getDocumentElement());
        }
        Element head = firstElement(document, "head");
        if (head != null && !tidy.getPrintBodyOnly() && !fragment) {
            if (headConfig != null) {
                for (Node child = headConfig.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element && !hasMatching(head, (Element) child)) {
                        head.appendChild(copyElement(document, (Element) child));
                    }
                }
            }
            if (title != null && title.length() > 0) {
                Element titleElement = firstElement(document, "title");
                if (titleElement == null) {
                    titleElement = document.createElement("title");
                    head.appendChild(titleElement);
                }
                while (titleElement.getFirstChild() != null) {
                    titleElement.removeChild(titleElement.getFirstChild());
                }
                titleElement.appendChild(document.createTextNode(title));
            }
            if (generator != null && !hasGenerator(head)) {
                Element meta = document.createElement("meta");
                meta.setAttribute("name", "generator");
                meta.setAttribute("content", generator);
                head.appendChild(meta);
            }
            Element style = firstElement(document, "style");
            if (elementFilter != null && elementFilter.getContent() != null && style != null) {
                while (style.getFirstChild() != null) {
                    style.removeChild(style.getFirstChild());
                }
                style.appendChild(document.createTextNode(elementFilter.getContent()));
            }
        }
        Element body = firstElement(document, "body");
        if (body != null && bodyConfig != null && bodyConfig.getAttributes() != null) {
            NamedNodeMap attributes = bodyConfig.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                if (!"xmlid".equals(attribute.getNodeName()) && !body.hasAttribute(attribute.getNodeName())) {
                    body.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
                }
            }
        }
    }

    private static void removeStyles(Element element) {
        element.removeAttribute("style");
        Node child = element.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child instanceof Element) {
                if ("style".equalsIgnoreCase(child.getNodeName())) {
                    element.removeChild(child);
                } else {
                    removeStyles((Element) child);
                }
            }
            child = next;
        }
    }

    private static Element firstElement(Document document, String name) {
        NodeList list = document.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static boolean hasGenerator(Element head) {
        NodeList metas = head.getElementsByTagName("meta");
        for (int i = 0; i < metas.getLength(); i++) {
            if ("generator".equalsIgnoreCase(((Element) metas.item(i)).getAttribute("name"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the head has an element of the same tag naming the same thing (name, http-equiv, href or src). */
    private static boolean hasMatching(Element head, Element wanted) {
        NodeList same = head.getElementsByTagName(wanted.getNodeName());
        for (int i = 0; i < same.getLength(); i++) {
            Element existing = (Element) same.item(i);
            if (existing.getAttribute("name").equalsIgnoreCase(wanted.getAttribute("name"))
                    && existing.getAttribute("http-equiv").equalsIgnoreCase(wanted.getAttribute("http-equiv"))
                    && existing.getAttribute("href").equals(wanted.getAttribute("href"))
                    && existing.getAttribute("src").equals(wanted.getAttribute("src"))) {
                return true;
            }
        }
        return false;
    }

    private static Element copyElement(Document document, Element source) {
        Element copy = document.createElement(source.getNodeName());
        NamedNodeMap attributes = source.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (!"xmlid".equals(attribute.getNodeName())) {
                copy.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                copy.appendChild(copyElement(document, (Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                copy.appendChild(document.createTextNode(child.getNodeValue()));
            }
        }
        return copy;
    }
}
