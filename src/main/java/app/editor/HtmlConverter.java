package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.html.HTML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EditorSettings;
import com.lorvoria.editlive.java2.config.ConfigSettings;

/**
 * Splits a page into the parts the parser keeps and the text around them, then stitches the
 * serialized result back together. The split parts are instance fields, so splitHtmlParts must run
 * before serialize on the same instance, and one instance must not serve two pages at once.
 */
public final class HtmlConverter {
    private static Log log = LogFactory.getLog(HtmlConverter.class);
    private static int counter = 0;
    private String preamble = "";
    private String headPrefix = "";
    private String bodyPrefix = "";
    private String bodySuffix = "";
    private String trailer = "";
    private String titleText = "";
    private EditorController editor;
    private ElementFilter serializer;
    /**
     * Entry i of openDelimiters pairs with entry i of closeDelimiters; the two arrays must stay
     * the same length and in the same order.
     */
    private static String[] openDelimiters = {"<script", "<!--"}; 
    private static String[] closeDelimiters = {"</script", "-->"};

    public HtmlConverter(EditorController editor) {
        this.editor = editor;
        initSerializer();
    }

    public final void initSerializer() {
        serializer = new ElementFilter(this.editor);
    }

    public HtmlConverter() {
        // default constructor
    }

    /**
     * Synchronized so that concurrent callers never get the same id; the shared counter starts at
     * 0 and is never reset.
     */
    public static synchronized int nextId() {
        return counter++;
    }

    /**
     * Returns true only when a charset was detected and set on the editor; when detection gives
     * nothing, the editor is left unchanged.
     */
    public final boolean applyCharset(String iCharSet) {
        Either<String, Charset> cs = CharsetSniffer.detectCharset(iCharSet, editor.getConfig().getCharset());
        return cs.fold(new Mapper<String, Boolean>() {
            @Override
            public Boolean apply(String t) {
                return false;
            }
        }, new Mapper<Charset, Boolean>() {
            @Override
            public Boolean apply(Charset t) {
                editor.setExplicitCharset(t);
                return true;
            }
        });
    }

    /**
     * Parser settings are copied from the config before reset() is called, and the per-feature
     * flags are applied after it.
     */
    public final void configureWriter(HtmlParser theParser, 
                                      EditorSettings theSettings, 
                                      ConfigSettings theConfig, 
                                      String theBase) {
        boolean isEncloseTextOn = theConfig.isEncloseTextOn();
        boolean isAllowUnknownTags = theConfig.isAllowUnknownTags();
        boolean isAllowLineWrap = theConfig.isAllowLineWrap();
        boolean isUseVipTags = theConfig.isUseVipTags();
        boolean isUseWcmTags = theConfig.isUseWcmTags();
        boolean isWrapCustomTagsInP = theConfig.isWrapCustomTagsInP();
        boolean isShowBodyOnly = theConfig.isShowBodyOnly();
        Node headNode = theConfig.getNode("document.html.head");
        Node bodyNode = theConfig.getNode("document.html.body");
        theParser.setOmitMarkup(!theConfig.isOutputMarkup());
        theParser.setNumericEntities(false);
        theParser.reset();
        theParser.setEncloseText(isEncloseTextOn);
        theParser.setAllowUnknownTags(isAllowUnknownTags);
        theParser.setAllowLineWrap(isAllowLineWrap);
        theParser.setUseVipTags(isUseVipTags);
        theParser.setUseWcmTags(isUseWcmTags);
        theParser.setWrapCustomTagsInP(isWrapCustomTagsInP);
        theParser.setElementFilter(serializer);
        // The group number picks the tag list: 0 is block, 1 is empty, 3 is pre, and any other
        // value falls into inline. Each list holds lower-case names separated by spaces, for
        // example "video audio ".
        List<Pair<HTML.Tag, Integer>> requestedViews = TagPredicate.collectViews(theSettings.getTagController().getCustomViews());
        StringBuffer emptyTags = new StringBuffer();
        StringBuffer inlineTags = new StringBuffer();
        StringBuffer blockTags = new StringBuffer();
        StringBuffer preTags = new StringBuffer();
        for (Pair<HTML.Tag, Integer> requested : requestedViews) {
            StringBuffer groupSpecificBuffer;
            switch (requested.second) {
            case 0:
                groupSpecificBuffer = blockTags;
                break;
            case 1:
                groupSpecificBuffer = emptyTags;
                break;
            case 3:
                groupSpecificBuffer = preTags;
                break;
            default:
                groupSpecificBuffer = inlineTags;
                break;
            }
            groupSpecificBuffer.append(requested.first.toString().toLowerCase());
            groupSpecificBuffer.append(' ');
        }
        // These setters are static, so the tag lists are shared by every parser. applySettings
        // must come after them for this parser to see the new lists.
        HtmlParser.setEmptyTags(emptyTags.toString());
        HtmlParser.setBlockTags(blockTags.toString());
        HtmlParser.setInlineTags(inlineTags.toString());
        HtmlParser.setPreTags(preTags.toString());
        theParser.applySettings();
        theParser.setQuoteMarks(false);
        // applyDefaults passes a null base and resets many flags, so the document base, head, body
        // and body-only settings must be set after this call or they are lost.
        HtmlDefaults.applyDefaults(theParser, null);
        theParser.setEncoding("UTF-8");
        theParser.setCharset(theSettings.getCharset());
        theParser.setTrimWhitespace(false);
        theParser.setDocumentBase(theBase);
        theParser.setHead(headNode);
        theParser.setBody(bodyNode);
        theParser.setShowBodyOnly(isShowBodyOnly);
    }

    /**
     * Returns the text between the end of the style opening tag and the last "-->" or "</style",
     * dropping a leading "<!--". For example, "<style><!--a{}--></style>" gives "a{}". Input with
     * no style tag is returned unchanged.
     */
    public static String extractStyleContent(String esc) {
        String lcesc = esc.toLowerCase();
        int preStyle = lcesc.indexOf("<style");
        if (preStyle >= 0) {
            int styleStart = lcesc.indexOf('>', preStyle);
            if (styleStart >= 0) {
                ++styleStart;
                // The content ends at this style element's own end tag, or at the end of a comment
                // that wraps it, both searched from its start.
                int endStyle = lcesc.indexOf("</style", styleStart);
                if (endStyle < 0) {
                    endStyle = esc.length();
                }
                int commentStart = lcesc.indexOf("<!--", styleStart);
                if (commentStart >= 0 && commentStart < endStyle) {
                    styleStart = commentStart + 4;
                    int commentEnd = lcesc.lastIndexOf("-->", endStyle);
                    if (commentEnd >= styleStart) {
                        endStyle = commentEnd;
                    }
                }
                esc = esc.substring(styleStart, endStyle);
            }
        }
        return esc;
    }
    
    public final void writeStyleContent(String esc) {
        serializer.setContent(extractStyleContent(esc));
    }
    
    /**
     * Removes every start and end fragment marker, matched without regard to case, and then parses
     * what is left. Returns empty when the parser produces no document.
     */
    public final Maybe<String> parseFragment(String iCode) {
        String beginMarker = "<!--startfragment-->", endMarker = "<!--endfragment-->";
        int indexGrowth = 100;
        int [][] fragments = new int[indexGrowth][2];
        int fragmentCount = 0;
        String origCode = iCode;
        iCode = iCode.toLowerCase();

        int beginIndex = iCode.indexOf(beginMarker, 0);
        int endIndex = iCode.indexOf(endMarker, 0);
        int startPos = 0;

        // Each pass records the marker that comes first. Markers are stored as a start position
        // plus a length, in ascending order, which the stripping loop below depends on.
        while (beginIndex >= 0 || endIndex >= 0) {
            if (beginIndex >= 0 && endIndex >= 0) {
                startPos = Math.min(beginIndex, endIndex);
            } else if (beginIndex >= 0) {
                startPos = beginIndex;
            } else {
                startPos = endIndex;
            }
            // Record this marker, growing the array when it is full.
            if (fragmentCount == fragments.length) {
                // Doubles the capacity, so 100 slots become 200, then 400, and so on.
                int[][] IntArr = new int[fragments.length << 1][2];
                System.arraycopy(fragments, 0, IntArr, 0, fragments.length);
                fragments = IntArr;
            }
            fragments[fragmentCount][0] = startPos;
            fragments[fragmentCount][1] = (startPos == beginIndex ? beginMarker.length() : endMarker.length());
            fragmentCount++;
            // Search for the next markers.
            int searchOffset = startPos + 1;
            beginIndex = iCode.indexOf(beginMarker, searchOffset);
            endIndex = iCode.indexOf(endMarker, searchOffset);
        }
        // Strip the markers from the original text.
        iCode = origCode;
        int lastCopied = 0;
        StringBuilder cleared = new StringBuilder(iCode.length());
        int i = 0;
        // Copies the text between markers. Because the markers cannot overlap, lastCopied never
        // passes the next start.
        while (i < fragmentCount) {
            cleared.append(iCode.substring(lastCopied, fragments[i][0]));
            lastCopied = fragments[i][0] + fragments[i][1];
            i++;
        }
        cleared.append(iCode.substring(lastCopied));
        iCode = cleared.toString();

        // Parse the code that remains after the marker text has been stripped out.
        HtmlParser parser = new HtmlParser(editor.getConfig(), editor.getLoadTracker());
        configureWriter(parser, editor, editor.getConfig(), EditorController.getAppName());
        int iLen = iCode.length();
        StringReader input = new StringReader(iCode);
        StringWriter output = new StringWriter(iLen);
        Document oDoc = parser.parse(input, output, iLen, editor.getTagController().getCustomTags());
        
        if (oDoc == null) {
            return Maybe.empty();
        }

        return Maybe.some(output.toString());
    }
    
    /**
     * Serializes with the output options from the config. The element filter is removed so the
     * parser writes markup instead of sending it through the serializer.
     */
    public final String serialize(String iCode) {
        ConfigSettings config = editor.getConfig();
        HtmlParser parser = new HtmlParser(config, editor.getLoadTracker());
        configureWriter(parser, editor, config, EditorController.getAppName());
        parser.setElementFilter(null);
        parser.setOmitMarkup(!config.isOutputMarkup());
        parser.setQuoteMarks(true);
        parser.setWrapLength(config.getWrapLength().orValue(0));
        parser.setLogicalEmphasis(config.isLogicalEmphasis());
        parser.setUppercaseTags(config.isEnabled());
        parser.setUppercaseAttr(config.isUppercaseAttributes());
        parser.clearQuotes();
        parser.setQuoteMarks(config.isQuoteMarks());
        parser.setOutputMarkup(config.isOutputMarkup());
        parser.setSpaceAfter(config.isOutputMarkup());
        parser.setNumericEntities(config.isNumericEntities());
        parser.setIndentContent(config.isIndentContent());
        parser.setDocumentTitle(config.getDocumentTitle());
        parser.setTrimWhitespace(true);
        int iLen = iCode.length();
        StringReader input = new StringReader(iCode);
        StringWriter output = new StringWriter(iLen);
        Document oDoc = parser.parse(input, output, iLen, editor.getTagController().getCustomTags());
        iCode = reassemble(output.toString(), config, parser, oDoc);

        // A DOCTYPE is added only to full documents that lack one. The upper-case check matches
        // any casing, because the text is upper-cased first.
        if (config.isDoctypeRequired() && iCode.toLowerCase().contains("<html") && !iCode.toUpperCase().contains("<!DOCTYPE")) {
            iCode = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" + iCode;
        }
        return iCode;
    }
    
    /**
     * Stores the preamble, the text around the head, the title text, the text around the body, and
     * the trailer in fields, and returns the html, head, body and closing tags with their content.
     * Any exception returns the whole page unchanged.
     */
    public final String splitHtmlParts(String iPage) {
        try {
            StringBuilder stripped = new StringBuilder();
            int iPos;
            int tagEnd;
            
            iPos = 0;
            tagEnd = 0;
            // Without an html tag, both iPos and tagEnd are 0, so the preamble is empty and
            // nothing is added for the html tag.
            iPos = indexOfOutsideCommentsFrom("<html", iPage, iPos);
            if (iPos < 0) {
                iPos = 0;
                tagEnd = iPos;
            } else {
                tagEnd = iPage.indexOf('>', iPos);
                if (tagEnd < 0) {
                    tagEnd = iPos;
                } else {
                    ++tagEnd;
                }
            }
            preamble = new String(iPage.substring(0, iPos));
            if (iPos != tagEnd) {
                stripped.append(iPage.substring(iPos, tagEnd));
            }
            int lastChar;
            // Is the following a valid token '<head' ?
            if ((iPos = indexOfOutsideCommentsFrom("<head", iPage, 0)) >= 0) {
                // If so, then make sure it is either "<head " or "<head>".
                lastChar = iPage.length() - 1 - 5;
                if (iPos >= 0 && iPos < lastChar) {
                    char nextChar = iPage.charAt(iPos + 5);
                    if (nextChar != ' ' && nextChar != '>') {
                        iPos = -1;
                    }
                }
            }
            
            int headStart;
            int headTagEnd;
            // With no head tag, the head is treated as empty and placed right after the html tag.
            if (iPos < 0) {
                headStart = tagEnd;
                headTagEnd = tagEnd;
            } else {
                headStart = iPos;
                headTagEnd = iPage.indexOf('>', iPos);
                if (headTagEnd < 0) {
                    headTagEnd = iPos;
                }
            }
            headPrefix = new String(iPage.substring(tagEnd, headStart));

            int titleStart;
            int titleTagEnd;
            if ((titleStart = indexOfOutsideCommentsFrom("<title", iPage, 0)) < 0) {
                titleStart = headTagEnd;
                titleTagEnd = headTagEnd;
            } else {
                titleTagEnd = iPage.indexOf('>', titleStart);
                if (titleTagEnd < 0) {
                    titleTagEnd = titleStart;
                } else {
                    ++titleTagEnd;
                }
            }
            int titleClose = indexOfOutsideCommentsFrom("</title", iPage, titleTagEnd);
            int titleCloseEnd;
            // titleStart equals headTagEnd only when no title was found, so the title is empty and
            // zero-width.
            if (titleStart == headTagEnd) {
                titleClose = titleStart;
                titleCloseEnd = titleStart;
            } else if (titleTagEnd > 1 && iPage.charAt(titleTagEnd - 2) == '/') {
                // A self-closed <title/> has no content.
                titleClose = titleTagEnd;
                titleCloseEnd = titleTagEnd;
            } else if (titleClose < 0) {
                titleClose = titleTagEnd;
                titleCloseEnd = titleTagEnd;
            } else {
                titleCloseEnd = iPage.indexOf('>', titleClose);
                if (titleCloseEnd < 0) {
                    titleCloseEnd = titleTagEnd;
                } else {
                    ++titleCloseEnd;
                }
            }
            titleText = new String(iPage.substring(titleTagEnd, titleClose));
            stripped.append(iPage.substring(headStart, titleStart));
            
            int headEnd;
            int headClose;
            if ((headClose = indexOfOutsideCommentsFrom("</head", iPage, 0)) < 0) {
                if ((headEnd = indexOfOutsideCommentsFrom("<body", iPage, 0)) < 0) {
                    headEnd = headStart;
                }
            } else {
                headEnd = iPage.indexOf('>', headClose);
                if (headEnd < 0) {
                    headEnd = headClose;
                } else {
                    ++headEnd;
                }
            }
            // Keeps headEnd at or after the title so that the substring below never has its start
            // past its end.
            if (headEnd < titleCloseEnd) {
                headEnd = titleCloseEnd;
            }
            stripped.append(iPage.substring(titleCloseEnd, headEnd));
            
            int bodyStart;
            if ((bodyStart = indexOfOutsideCommentsFrom("<body", iPage, headEnd)) < 0) {
                bodyStart = headEnd;
            }
            
            bodyPrefix = new String(iPage.substring(headEnd, bodyStart));
            
            int bodyEnd;
            int suffix;
            if ((iPos = indexOfOutsideCommentsFrom("</body", iPage, 0)) < 0) {
                if ((bodyEnd = indexOfOutsideCommentsFrom("</html", iPage, 0)) < 0) {
                    bodyEnd = iPage.length();
                }
            } else {
                suffix = iPos;
                // indexOf returns -1 when no '>' is found, and adding 1 makes it 0, so the check
                // for less than 0 never succeeds here. The result is that bodyEnd becomes 0.
                bodyEnd = iPage.indexOf('>', iPos) + 1;
                if (bodyEnd < 0) {
                    bodyEnd = suffix;
                }
            }
            
            stripped.append(iPage.substring(bodyStart, bodyEnd));
            
            int htmlClose;
            int htmlCloseEnd;
            if ((htmlClose = indexOfOutsideCommentsFrom("</html", iPage, bodyEnd)) < 0) {
                htmlClose = bodyEnd;
                htmlCloseEnd = bodyEnd;
            } else {
                htmlCloseEnd = iPage.indexOf('>', htmlClose);
                if (htmlCloseEnd < 0) {
                    htmlCloseEnd = htmlClose;
                } else {
                    ++htmlCloseEnd;
                }
            }
            // bodyEnd is clamped so that the body suffix substring is never reversed.
            if (bodyEnd > htmlClose) {
                bodyEnd = htmlClose;
            }
            bodySuffix = new String(iPage.substring(bodyEnd, htmlClose));
            stripped.append(iPage.substring(htmlClose, htmlCloseEnd));
            
            trailer = new String(iPage.substring(htmlCloseEnd));
            
            String Lower = trailer.toLowerCase();
            // Removes the first stray "</html" and "</body" from the trailer. The fixed skip of 7
            // also drops the character after the tag name, which is usually '>'.
            if (indexOfOutsideCommentsFrom("</html", Lower, 0) >= 0) {
                trailer = trailer.substring(0, indexOfOutsideCommentsFrom("</html", Lower, 0)) + trailer.substring(indexOfOutsideCommentsFrom("</html", Lower, 0) + 7);
            }
            Lower = trailer.toLowerCase();
            if (indexOfOutsideCommentsFrom("</body", Lower, 0) >= 0) {
                trailer = trailer.substring(0, indexOfOutsideCommentsFrom("</body", Lower, 0)) + trailer.substring(indexOfOutsideCommentsFrom("</body", Lower, 0) + 7);
            }
            trailer = trailer.trim();
            return stripped.toString();
        } catch (Exception e) {
            log.error("Failed to parse HTML to extract custom tags.  The HTML is almost certainly invalid.", e);
            return iPage;
        }
    }

    /**
     * Puts the original text of custom elements back into the DOM, writes the DOM out, and then
     * wraps each section with the text that splitHtmlParts saved.
     */
    private String reassemble(String htmlText,
                              ConfigSettings iSettings,
                              HtmlParser iParser,
                              Document oDoc) {
        boolean preserveWhitespace = iParser.isPreserveWhitespace();
        Map<String, String> customTags = editor.getTagController().getCustomTags();
        // Map every custom element to a node holding the original text that created it.
        Map<Element, Node> marker = new HashMap<Element, Node>();
        // Each tag is looked up in customTags through its own key attribute, for example img by id
        // and meta by name.
        mapCustomElements(preserveWhitespace, oDoc, marker, "img", "id", customTags);
        mapCustomElements(preserveWhitespace, oDoc, marker, "meta", "name", customTags);
        mapCustomElements(preserveWhitespace, oDoc, marker, "elmath", "id", customTags);
        mapCustomElements(preserveWhitespace, oDoc, marker, "option", "value", customTags);
        mapCustomElements(preserveWhitespace, oDoc, marker, "eljcustomtag", "id", customTags);
        mapCustomElements(preserveWhitespace, oDoc, marker, "eljembeddedscript", "id", customTags);
        // Switch every custom tag in the DOM with the original and unaltered text for that tag.
        for (Map.Entry<Element, Node> toReplace : marker.entrySet()) {
            Element oldNode = toReplace.getKey();
            Node newNode = toReplace.getValue();
            oldNode.getParentNode().replaceChild(newNode, oldNode);
        }
        
        // Remove all existing <title>
        if (!titleText.isEmpty()) {
            NodeList oldList = oDoc.getElementsByTagName("title");
            // getElementsByTagName returns a live list, so removing item i moves later items down,
            // and with several titles only every other one is removed.
            for (int i = 0; i < oldList.getLength(); i++) {
                Node removed = oldList.item(i);
                removed.getParentNode().removeChild(removed);
            }
        }
        
        // Dump to string
        ByteArrayOutputStream newText = new ByteArrayOutputStream();
        iParser.writeDocument(oDoc, htmlText.length(), newText);
        try {
            htmlText = newText.toString(iParser.getEncoding());
        } catch (UnsupportedEncodingException e) {
            log.error("Unsupported encoding: " + e.getMessage() + " using default.");
            htmlText = newText.toString();
        }
        // Now that we have the modified original string we must create a new string with everything in the correct order.
        String lower = htmlText.toLowerCase();
        int iStart = 0;
        int iOffset;
        int htmlEnd;

        StringBuilder outputBuffer = new StringBuilder(preamble.trim());
        String eol = System.getProperty("line.separator");
        // A line break is added only when there is a preamble to separate.
        if (!preamble.trim().isEmpty()) {
            outputBuffer.append(eol);
        }
        if ((iOffset = indexOfOutsideCommentsFrom("<html", lower, iStart)) >= 0) {
            // Copies the html opening tag. iStart then marks the point where head output begins.
            iStart = lower.indexOf('>', iOffset) + 1;
            outputBuffer.append(htmlText.substring(iOffset, iStart));
            String prefix;
            if (!(prefix = headPrefix.trim()).isEmpty()) {
                outputBuffer.append(eol);
                outputBuffer.append(prefix);
            }
        }
        
        htmlEnd = 0;
        // Is the following a valid token '</head>' ?
        if ((iOffset = indexOfOutsideCommentsFrom("</head", lower, 0)) >= 0) {
            htmlEnd = lower.indexOf('>', iOffset) + 1;
        }
        
        // Is the following a valid token '<head>' ?
        if ((iOffset = indexOfOutsideCommentsFrom("<head", lower, 0)) >= 0) {
            int titleStart = indexOfOutsideCommentsFrom("<title", lower, iStart);
            int headEnd = titleStart;
            // With no title, the head output stops after the head opening tag.
            if (titleStart < 0) {
                titleStart = indexOfOutsideCommentsFrom("<head", lower, iStart);
                headEnd = lower.indexOf('>', titleStart) + 1;
            }
            
            outputBuffer.append(htmlText.substring(iStart, headEnd));
            
            if (!titleText.isEmpty()) {
                boolean caps = iSettings.isEnabled() && !iSettings.isOutputMarkup();
                String ctt = caps ? "TITLE" : "title";
                outputBuffer.append("\n<");
                outputBuffer.append(ctt);
                outputBuffer.append('>');
                outputBuffer.append(titleText);
                outputBuffer.append("</");
                outputBuffer.append(ctt);
                outputBuffer.append('>');
            }
            
            int titleEnd = headEnd;
            // The title written from the output is skipped only when a title from titleText was
            // added in its place.
            if (((iOffset = indexOfOutsideCommentsFrom("</title>", lower, titleStart)) >= 0) && !titleText.isEmpty()) {
                // Already have a title tag, so don't double one.
                titleEnd = lower.indexOf('>', iOffset) + 1;
            }
            
            // In case there was no head suffix, do not append this.
            if (titleEnd >= 0 && htmlEnd >= titleEnd) {
                outputBuffer.append(htmlText.substring(titleEnd, htmlEnd));
            }
        }
        
        String bompre;
        if (!(bompre = bodyPrefix.trim()).isEmpty()) {
            outputBuffer.append(eol);
            outputBuffer.append(bompre);
        }
        
        int otOffset = lower.length();
        if ((iOffset = indexOfOutsideCommentsFrom("</body", lower, 0)) >= 0) {
            otOffset = lower.indexOf('>', iOffset) + 1;
        }
        
        // Body output never starts before the end of the html opening tag.
        if (iStart > htmlEnd) {
            htmlEnd = iStart;
        }
        
        // Again, only append if there was a body tag we could detect in the conversion.
        if (htmlEnd >= 0 && otOffset >= htmlEnd) {
            outputBuffer.append(htmlText.substring(htmlEnd, otOffset));
        }
        
        String bompost;
        if (!(bompost = bodySuffix.trim()).isEmpty()) {
            outputBuffer.append(eol);
            outputBuffer.append(bompost);
        }
        
        // When there is no closing html tag, this evaluates to 0, which skips the append below.
        iOffset = lower.indexOf('>', indexOfOutsideCommentsFrom("</html", lower, 0)) + 1;
        
        // Again, only append if there was an html tag we could detect during the conversion.
        if (otOffset >= 0 && iOffset >= otOffset) {
            outputBuffer.append(htmlText.substring(otOffset, iOffset));
        }
        
        if (!trailer.trim().isEmpty()) {
            outputBuffer.append(eol);
            outputBuffer.append(trailer.trim());
        }
        htmlText = outputBuffer.toString();
        // Custom tags are restored only after the whole document has been assembled.
        htmlText = CustomTagCodec.restoreCustomTags(htmlText, editor);
        
        return htmlText;
    }
    
    /**
     * Two strings in an HTML document must be ignored: the content between the &lt;script&gt; tags,
     * and everything between the &lt;!-- and --&gt;. In some cases, in the latter region there may be
     * tags: we want to ignore them.
     * @param iIndex The text to search for, in lower case.
     * @param iPage The HTML page.
     * @return The first occurrence outside script tags and comments, or -1 when not found.
     */
    
    public static int indexOfOutsideComments(String iIndex, String iPage) {
        return indexOfOutsideCommentsFrom(iIndex, iPage, 0);
    }

    /**
     * @param iIndex The text to search for, in lower case.
     * @param iPage The HTML page.
     * @param iStart The position after which to start the search.
     * @return The first occurrence outside script tags and comments, or -1 when not found.
     */
    public static int indexOfOutsideCommentsFrom(String iIndex, String iPage, int iStart) {
        List<TagSpan> maskedRanges = new ArrayList<TagSpan>();
        String[] openDelimiters = app.editor.HtmlConverter.openDelimiters;
        String[] closeDelimiters = app.editor.HtmlConverter.closeDelimiters;
        // collect all positions
        for (int i = 0; i < openDelimiters.length; i++) {
            // The opening delimiter is found with a case-sensitive search, but later ones use a
            // case-insensitive search.
            int index = iPage.indexOf(openDelimiters[i], iStart);
            while (index >= 0) {
                // found comments: look for the corresponding closing marker
                int indexClose = TextUtils.indexOfIgnoreCase(closeDelimiters[i], iPage, index);
                maskedRanges.add(new TagSpan(index, indexClose));
                index = TextUtils.indexOfIgnoreCase(openDelimiters[i], iPage, index + openDelimiters[i].length());
            }
        }
        // order the masked regions by their start index
        Collections.sort(maskedRanges);
        if (maskedRanges.isEmpty()) {
            return TextUtils.indexOfIgnoreCase(iIndex, iPage, iStart);
        }
        // compute live regions and return leftmost
        List<Integer> allIndexes = allIndexesOf(iIndex, iPage, iStart);
        return firstUnmaskedIndex(maskedRanges, allIndexes);
    }

    private static int firstUnmaskedIndex(List<TagSpan> masked, List<Integer> indexesToCheck) {
        for (Iterator<Integer> it = indexesToCheck.iterator(); it.hasNext();) {
            int index = it.next();
            boolean isMasked = false;
            // check whether the index lies in any masked range
            for (TagSpan range : masked) {
                if (range.contains(index)) {
                    isMasked = true;
                }
            }
            if (isMasked) {
                it.remove();
            }
        }
        // Candidates are in ascending order, so the first one left is the leftmost unmasked match.
        return indexesToCheck.isEmpty() ? -1 : indexesToCheck.get(0);
    }

    private static List<Integer> allIndexesOf(String iIndex, String iPage, int iStart) {
        List<Integer> indexesToCheck = new ArrayList<Integer>();
        // collect every occurrence, at this point without checking against masked regions
        int index = TextUtils.indexOfIgnoreCase(iIndex, iPage, iStart);
        while (index >= 0) {
            indexesToCheck.add(index);
            // Continues after the full match, so overlapping occurrences are not counted.
            index = TextUtils.indexOfIgnoreCase(iIndex, iPage, index + iIndex.length());
        }
        return indexesToCheck;
    }


    // ---- server tags in the editor's own load and save

    /** The id attribute of a placeholder image, e.g. id="elCustomTag3". */
    private static final java.util.regex.Pattern PLACEHOLDER_ID =
            java.util.regex.Pattern.compile("\\bid\\s*=\\s*[\"']?([^\"'\\s>]+)", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * Puts a placeholder image in place of each piece of server code in the body of the page
     * (ASP/JSP &lt;% %&gt;, PHP and other processing instructions &lt;? ?&gt;, JSTE &lt;# #&gt;)
     * and of each script there (its placeholder has the src "script"), as the editor shows custom
     * tags, and keeps the code (the text between its outer angle brackets, e.g. "%= server %") in
     * the custom tag map under the image's id (elCustomTagN). Comments, styles and the inside of
     * tags are left as they are, and so is a page with no such code.
     */
    public final String extractServerTags(String page) {
        if (page == null || editor == null || !hasServerTag(page)) {
            return page;
        }
        final Map<String, String> customTags = editor.getTagController().getCustomTags();
        final String lower = page.toLowerCase();
        int from = 0;
        int to = page.length();
        final int body = indexOfOutsideCommentsFrom("<body", page, 0);
        if (body >= 0) {
            from = page.indexOf('>', body) + 1;
            final int bodyEnd = indexOfOutsideCommentsFrom("</body", page, from);
            to = bodyEnd < 0 ? page.length() : bodyEnd;
            if (from <= 0) {
                return page;
            }
        } else if (indexOfOutsideCommentsFrom("<html", page, 0) >= 0) {
            return page;
        }
        final StringBuilder out = new StringBuilder(page.length() + 64);
        out.append(page, 0, from);
        int i = from;
        while (i < to) {
            final char c = page.charAt(i);
            if (c != '<' || i + 1 >= to) {
                out.append(c);
                i++;
                continue;
            }
            final char next = page.charAt(i + 1);
            int end;
            if (page.startsWith("<!--", i)) {
                end = page.indexOf("-->", i + 4);
                end = end < 0 ? to : Math.min(to, end + 3);
            } else if (startsTag(lower, i, "style")) {
                end = lower.indexOf("</style", i);
                end = end < 0 ? to : Math.min(to, lower.indexOf('>', end) < 0 ? to : lower.indexOf('>', end) + 1);
            } else if (startsTag(lower, i, "script")) {
                // A script of the body is kept whole as a script placeholder (src "script").
                final int close = lower.indexOf("</script", i);
                final int closeEnd = close < 0 ? -1 : lower.indexOf('>', close);
                if (closeEnd < 0 || closeEnd >= to) {
                    out.append(page, i, to);
                    i = to;
                    continue;
                }
                appendPlaceholder(out, page.substring(i + 1, closeEnd), customTags);
                i = closeEnd + 1;
                continue;
            } else if (next == '%' || next == '?' || next == '#') {
                final int close = page.indexOf(next + ">", i + 2);
                if (close < 0 || close + 2 > to) {
                    out.append(c);
                    i++;
                    continue;
                }
                appendPlaceholder(out, page.substring(i + 1, close + 1), customTags);
                i = close + 2;
                continue;
            } else if (Character.isLetter(next) || next == '/' || next == '!') {
                end = endOfTag(page, i + 1, to);
            } else {
                out.append(c);
                i++;
                continue;
            }
            out.append(page, i, end);
            i = end;
        }
        out.append(page, to, page.length());
        return out.toString();
    }

    /**
     * Writes back the server code of each placeholder image the custom tag map knows (the reverse
     * of {@link #extractServerTags}): the image becomes "&lt;" + its code + "&gt;", with the code as
     * the map holds it now (ELJBean.setCustomTagContent may have changed it).
     */
    public final String restoreServerTags(String html) {
        if (html == null || editor == null || html.toLowerCase().indexOf("iseljcustomtag") < 0) {
            return html;
        }
        final Map<String, String> customTags = editor.getTagController().getCustomTags();
        final String lower = html.toLowerCase();
        final StringBuilder out = new StringBuilder(html.length());
        int copied = 0;
        int at = lower.indexOf("<img", 0);
        while (at >= 0) {
            final int end = endOfTag(html, at + 1, html.length());
            final String tag = html.substring(at, end);
            final String code;
            final java.util.regex.Matcher id = PLACEHOLDER_ID.matcher(tag);
            if (tag.toLowerCase().contains("iseljcustomtag") && id.find() && (code = customTags.get(id.group(1))) != null) {
                out.append(html, copied, at);
                if (code.startsWith("<") && code.endsWith(">")) {
                    out.append(code);
                } else {
                    out.append('<').append(code).append('>');
                }
                copied = end;
            }
            at = lower.indexOf("<img", end);
        }
        out.append(html, copied, html.length());
        return out.toString();
    }

    /** The start of an element whose inner markup the document keeps in its eljcontent attribute. */
    private static final java.util.regex.Pattern CONTENT_TAG =
            java.util.regex.Pattern.compile("<(object|applet|video|audio|iframe)\\b", java.util.regex.Pattern.CASE_INSENSITIVE);

    /** A start tag holding stored inner markup: the tag up to the attribute, its value, the rest. */
    private static final java.util.regex.Pattern STORED_CONTENT = java.util.regex.Pattern.compile(
            "(<(?:object|applet|video|audio|iframe)\\b[^>]*?)\\s+eljcontent=\"([^\"]*)\"([^>]*>)", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * Keeps the inner markup of each object, applet, video, audio and iframe element (params, sources, tracks,
     * fallback content) with its end tag, encoded, in the element's eljcontent attribute, as the
     * editor's lexer does on load: the document holds these elements empty. An element with no end
     * tag is left as it is.
     */
    public static String wrapContent(String html, Charset charset) {
        final String lower = html.toLowerCase();
        final java.util.regex.Matcher start = CONTENT_TAG.matcher(html);
        final StringBuilder out = new StringBuilder(html.length());
        int copied = 0;
        while (copied < html.length() && start.find(copied)) {
            final String name = start.group(1).toLowerCase();
            final int open = endOfTag(html, start.end(), html.length());
            int at = open;
            int depth = 0;
            int close = -1;
            // The matching end tag, counting nested elements of the same name.
            while (close < 0 && lower.indexOf("</" + name, at) >= 0) {
                final int nextClose = lower.indexOf("</" + name, at);
                final int nextOpen = lower.indexOf("<" + name, at);
                if (nextOpen >= 0 && nextOpen < nextClose) {
                    depth++;
                    at = nextOpen + 1;
                } else if (depth-- == 0) {
                    close = nextClose;
                } else {
                    at = nextClose + 1;
                }
            }
            if (close < 0 || html.charAt(open - 1) != '>' || html.charAt(open - 2) == '/') {
                out.append(html, copied, open);
                copied = open;
                continue;
            }
            final int end = endOfTag(html, close + 1, html.length());
            out.append(html, copied, open - 1).append(" eljcontent=\"")
                    .append(UrlEncoder.encodeString(html.substring(open, end), charset)).append("\">");
            copied = end;
        }
        return out.append(html, copied, html.length()).toString();
    }

    /**
     * Writes the stored inner markup of object, video and audio elements back after their start
     * tags (the reverse of {@link #wrapContent}), so the attribute is never written out.
     */
    public static String unwrapContent(String html, Charset charset) {
        final java.util.regex.Matcher stored = STORED_CONTENT.matcher(html);
        final StringBuffer out = new StringBuffer(html.length());
        while (stored.find()) {
            stored.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(
                    stored.group(1) + stored.group(3) + UrlEncoder.decodeForm(stored.group(2), charset)));
        }
        return stored.appendTail(out).toString();
    }

    /** Whether the text holds "&lt;%", "&lt;?", "&lt;#" or a script at all. */
    private static boolean hasServerTag(String page) {
        return page.contains("<%") || page.contains("<?") || page.contains("<#") || page.toLowerCase().contains("<script");
    }

    /** The placeholder image of a piece of custom code (the text between its outer angle brackets). */
    private static void appendPlaceholder(StringBuilder out, String code, Map<String, String> customTags) {
        final String id = "elCustomTag" + nextId();
        customTags.put(id, code);
        out.append("<img isELJCustomTag=\"true\" id=\"").append(id).append("\" src=\"")
                .append(TagSourceDialog.classifyTag(code)).append("\" alt=\"Custom Tag\">");
    }

    private static boolean startsTag(String lower, int at, String name) {
        if (!lower.startsWith(name, at + 1)) {
            return false;
        }
        final int after = at + 1 + name.length();
        return after >= lower.length() || lower.charAt(after) == '>' || Character.isWhitespace(lower.charAt(after));
    }

    /** The end (after the '&gt;') of the tag whose name starts at from, quoted values skipped. */
    private static int endOfTag(String page, int from, int to) {
        char quote = 0;
        for (int i = from; i < to; i++) {
            final char c = page.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i + 1;
            }
        }
        return to;
    }

    /**
     * Map custom elements in a parsed HTML document to the snippet of text that originally created them.
     *
     * @param inPreElements When true, every line of the original text is trimmed.
     * @param oDoc Parsed document: map contents of this document.
     * @param marker Map in which to store output.
     * @param tag Name of tag to look up in customTags.
     * @param attr Attribute on tag providing its key in customTags.
     * @param customTags Snapshot of custom tags as initially provided, and necessary for locating original text.
     */

    private static void mapCustomElements(boolean inPreElements, Document oDoc, Map<Element, Node> marker, String tag, String attr, Map<String, String> customTags) {
        NodeList nl = oDoc.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) {
            Element n = ((Element)nl.item(i));
            String id = n.getAttribute(attr);
            // getAttribute returns an empty string, not null, when the attribute is missing, so
            // lookups are made under the empty key.
            if (id != null) {
                String value = customTags.get(id);
                if (value != null) {
                    String orig = value;
                    // The first character chooses the node type: '?' is 3, '%' is 10, '#' is 11,
                    // "![" is 8, '!' is 2, and anything else is 13. For every type except 13, the
                    // first and last characters are removed.
                    int type = orig.charAt(0);
                    switch (type) {
                        case '?' : {
                            type = 3;
                            break;
                        }
                        case '%' : {
                            type = 10;
                            break;
                        }
                        case '#' : {
                            type = 11;
                            break;
                        }
                        case '!' : {
                            // A value of only "!" throws here, because there is no second
                            // character.
                            if (orig.charAt(1) == '[') {
                                type = 8;
                            } else {
                                type = 2;
                            }
                            break;
                        }
                        default : {
                            type = 13;
                        }
                    }
                    if (type != 13) {
                        orig = orig.substring(1, orig.length() - 1);
                    }
                    // A processing instruction starting with "php" is PHP code.
                    if (type == 3 && orig.toLowerCase().startsWith("php")) {
                        type = 12;
                    }

                    // For comments, "!--x--" becomes "--x-" after the outer characters are
                    // removed, and then "x".
                    if (type == 2 && orig.startsWith("--")) {
                        orig = orig.substring(2, orig.length() - 1);
                    }
                    if (type == 8 && orig.startsWith("[CDATA[")) {
                        orig = orig.substring(7, orig.length() - 1);
                    }

                    // Line separators are returned as one-character tokens and kept. Other parts
                    // are trimmed. A multi-character separator such as "\r\n" is split into single
                    // characters.
                    if (inPreElements) {
                        StringTokenizer st = new StringTokenizer(orig, System.getProperty("line.separator"), true);
                        StringBuilder b = new StringBuilder();
                        while (st.hasMoreTokens()) {
                            String part = st.nextToken();
                            if (part.length() == 1) {
                                b.append(part);
                            } else {
                                b.append(part.trim());
                            }
                        }
                        orig = b.toString();
                    }

                    byte [] chars = null;
                    try {
                        // The text is encoded as UTF-8, and the platform default is used only if
                        // that encoding is refused.
                        chars = orig.getBytes("UTF8");
                    } catch (UnsupportedEncodingException e) {
                        log.error("Unsupported encoding: " + e.getMessage() + ", using defaults.", e);
                        chars = orig.getBytes();
                    } catch (NullPointerException e) {
                        chars = orig.getBytes();
                    }
                    RawHtmlNode no = new RawHtmlNode((short)type, chars, 0, chars.length, orig);
                    marker.put(n, new ParsedNode(no));
                }
            }
        }
    }

}
