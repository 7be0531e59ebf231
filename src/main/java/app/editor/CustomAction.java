package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.mode.EditorMode;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Performs the editor's custom actions.
 */
public class CustomAction {

    private final EditorEventBroadcaster eventBroadcaster;

    private static final Log log = LogFactory.getLog(CustomAction.class);

    private static Pattern lineBreakPattern = Pattern.compile("<br.*?/?>[\\s]*");

    private static final Pattern CURSOR_MARKER_PATTERN = Pattern.compile("##ephoxcursor##");
    private EditLivePane editor;
    private EditorDocument document;
    private String value;
    private EditorController context;
    private Editor parentComponent;
    private Charset charset;
    private DocumentModifier modifier;

    public CustomAction() {
        this(null);
    }

    private CustomAction(EditorEventBroadcaster eventBroadcaster) {
        this.eventBroadcaster = eventBroadcaster;
    }

    public CustomAction(final int type,
                        final Object value,
                        final DocumentModifier modifier,
                        final EditorController context,
                        final Editor editor,
                        final Charset charset) {
        this(context.eventBroadcaster);

        if (log.isDebugEnabled()) {
            log.debug("Custom action #" + type + ", value: " + value);
        }
        this.modifier = modifier;

        if (value instanceof String) {
            this.value = (String) value;
        }

        if (editor != null) {
            this.editor = editor.getEditorPane();
            document = this.editor.getLorvoriaDocument();
        }
        this.context = context;
        this.parentComponent = editor;
        Checks.requireNonNull(charset);
        this.charset = charset;

        switch (type) {
            case RAISEEVENT:
                break;
            case SETPROPERTIES:
                TagProperties.applyProperties(modifier, value, charset);
                break;
            case SETCUSTOMPROPERTIES:
                setCustomProperties();
                break;
            case INSERTHTMLATCURSOR:
                // The senders percent-encode the HTML (UrlEncoder.encodeString); it is decoded
                // with the document charset before the cursor marker is stripped and the HTML is
                // inserted.
                this.value = UrlEncoder.decodeForm(this.value, charset);
                this.value = CURSOR_MARKER_PATTERN.matcher(this.value).replaceAll("");
                // The source view takes the HTML as it stands, at its own caret.
                if (parentComponent.getMode() == EditorMode.CODE) {
                    parentComponent.insertHtml(this.value);
                    break;
                }
                // Server code in it (<% %>, <?php ?> ...) goes in as custom tags, as on load.
                this.value = new HtmlConverter(context).extractServerTags(this.value);
                // 199 (add undo) before and after, so the insertion is an undo step of its own.
                context.eventBroadcaster.broadcastSimpleEvent(TextEvent.ADD_UNDO);
                insertHtml(this.editor, this.modifier, this.value);
                context.eventBroadcaster.broadcastSimpleEvent(TextEvent.ADD_UNDO);
                break;

            case INSERTHYPERLINKATCURSOR:
                insertHyperlinkAction();
                break;
            case INSERTINLINETAG:
                insertInlineTag();
                break;
            case UPLOADIMAGES:
                new UploadImagesAction(context).upload();
                // The follow-up event is raised only when a real function name was given. The
                // literal "undefined" is skipped, as is a null value.
                if (!"undefined".equals(this.value) && this.value != null) {
                    eventBroadcaster.broadcastEvent(new TextEvent(this, TextEvent.CUSTOM_ACTION, this.value, TextEvent.CustomAction.RAISE_EVENT));
                }
                break;
            case GETCURRENTFILE:
                broadcastSetProperty(this.eventBroadcaster, this.value, EditorTextUtils.getDocumentText(this.context));
                break;
            case GETSELECTEDTEXT:
                broadcastSetProperty(this.eventBroadcaster, this.value, EditorTextUtils.getSelectedText(this.context));
                break;
            case GETWORDATCURSOR:
                broadcastSetProperty(this.eventBroadcaster, this.value, EditorTextUtils.getSelectedWord(this.context));
                break;
            case GETHYPERLINKATCURSOR:
                broadcastSetProperty(this.eventBroadcaster, this.value, EditorTextUtils.getSelectedHyperlinkOrText(this.context));
                break;
            case ISDIRTY:
                broadcastSetProperty(this.eventBroadcaster, this.value, String.valueOf(context.isEditorModified()));
                break;
            case POSTDOCUMENT:
                // The value is "param##lorvoria##relativeUrl##lorvoria##callback", with an optional
                // further delimiter and function name after the callback. A value without a
                // delimiter makes indexOf return -1 and substring throw, which aborts the
                // constructor.
                int index = this.value.indexOf("##lorvoria##");
                final String paramName = this.value.substring(0, index);
                // The delimiter "##lorvoria##" is 12 characters long. For
                // "doc##lorvoria##save.jsp##lorvoria##callback##lorvoria##done", paramName is "doc" and
                // startIndex is 15.
                final int startIndex = index + "##lorvoria##".length();
                index = this.value.indexOf("##lorvoria##", startIndex);
                final String relativeUrl = this.value.substring(startIndex, index);
                final String url = UrlEncoder.resolveRelative(context.getPageUrl().toString(), relativeUrl);
                final int newStart = index + "##lorvoria##".length();
                final String callback;
                // The callback ends at a third delimiter when one is present, otherwise at the end
                // of the value.
                if ((index = this.value.indexOf("##lorvoria##", newStart)) >= 0) {
                    callback = this.value.substring(newStart, index);
                } else {
                    callback = this.value.substring(newStart);
                }

                // The refresh is broadcast before the toolbar value is read, so the posted
                // contents reflect the current editor state.
                eventBroadcaster.broadcastRefresh();
                final String contents = this.context.getContentAccessor().getTextAfterNotifying();

                final HttpCacheManager httpManager = new CachedHttpManager(this.context);

                InputStream in = null;
                try {
                    in = httpManager.post(new URL(url),
                            this.context.getEffectiveCharset().toString(),
                            new NameValuePair(paramName, contents)).getInputStream();
                } catch (final MalformedURLException ex) {
                    log.error("Invalid URL to post to: " + url, ex);
                }
                // Only a malformed URL leaves the stream null here. The status line is shown in
                // the error dialog when the post produced no stream.
                final boolean success = (in != null);
                if ("saveToDisk".equalsIgnoreCase(callback)) {
                    if ((!success)) {
                        JOptionPane.showMessageDialog(parentComponent, ResourceStrings.getFormatted(312, new String[]{
                                String.valueOf(httpManager.getStatusLine()),
                                url
                        }), ResourceStrings.getString(68), JOptionPane.ERROR_MESSAGE);
                    } else {
                        // The stream is copied to disk only when the user picked both a directory
                        // and a file name. Cancelling the dialog leaves both null and nothing is
                        // written.
                        final FileDialog saveDialog = new FileDialog(JOptionPane.getFrameForComponent(parentComponent), ResourceStrings.getString(1111), FileDialog.SAVE);
                        saveDialog.setVisible(true);
                        final String fileName = saveDialog.getFile();
                        final String dirName = saveDialog.getDirectory();
                        if ((fileName != null) && (dirName != null)) {
                            try {
                                StreamUtils.copyToFile(in, new File(dirName, fileName));
                            } catch (Exception ex) {
                                log.error("Failed to save response.", ex);
                                JOptionPane.showMessageDialog(parentComponent, ResourceStrings.getString(20), ResourceStrings.getString(68), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                } else if ("callback".equalsIgnoreCase(callback)) {
                    if (success) {
                        // Everything after the last delimiter becomes the function that receives
                        // the response. In the example above that is "done". Without a fourth
                        // segment, it is the callback word itself.
                        this.value = this.value.substring(this.value
                                .lastIndexOf("##lorvoria##") + "##lorvoria##".length());

                        String responsePart;
                        try {
                            // The response is decoded with the encoding reported by the HTTP
                            // manager, not the editor charset.
                            responsePart = StreamUtils.readString(in, Charset.forName(httpManager.getEncoding()));
                            broadcastSetProperty(this.eventBroadcaster, this.value, responsePart);
                        } catch (IOException e) {
                            log.error("Failed to read response content.", e);
                        }
                    } else {
                        log.error("An error occured while posting the document. Callback not made.");
                    }

                }
                break;
            case SCROLLTO:
                switchView();
                break;
            case INSERTANDEDITINLINETAG:
                // The value must be "tagName:functionName". Without a colon, nothing is inserted.
                if (this.value.indexOf(':') < 0) {
                    log.error("Could not insert and edit a custom tag because a tag name and function name must be specified, separated by a :");
                    break;
                }
                // The lower selection bound is saved because insertInlineTag changes the document.
                // The caret is moved back there so that setCustomProperties reads the new tag.
                int charpos = Math.min(this.editor.getSelectionStart(), this.editor.getSelectionEnd());
                final String inlineTagName = this.value.substring(0,
                        this.value.indexOf(':'));
                final String inlineFunctionName = this.value
                        .substring(this.value.indexOf(':') + 1);
                // insertInlineTag reads this.value, so value is swapped to the function name
                // before the call.
                this.value = inlineFunctionName;
                insertInlineTag();
                this.editor.setCaretPosition(charpos);
                // This rebuilds the value in the "prefix:description@@forcedType" form that
                // setCustomProperties parses, forcing the inline function's tag type.
                this.value = inlineTagName + ':' + "content@@" + inlineFunctionName;
                setCustomProperties();
                break;
            case SETDIRECTION:
                context.setDirection(this.value);
                break;
            default:
                throw new IllegalArgumentException("Unsupported custom action type: " + type);
        }
    }

    /** Switches to the named view, if one is given, and scrolls to a named location. */
    private void switchView() {
        int index;
        String reference;
        String view = null;
        // The value is "view:reference" or just "reference". Only text before the first colon
        // names the view.
        if ((index = this.value.indexOf(':')) >= 0) {
            reference = this.value.substring(index + 1);
            view = this.value.substring(0, this.value.indexOf(':'));
        } else {
            reference = this.value;
        }
        boolean success = false;
        if (view != null) {
            // Toolbar entries are scanned until getEntry returns null. The first entry whose name
            // matches, ignoring case, triggers the view switch.
            for (int i = 0; context.getEntry(i) != null; i++) {
                final Object[] toolbarEntry = context.getEntry(i);
                if (view.equalsIgnoreCase((String) toolbarEntry[0])) {
                    success = true;
                    eventBroadcaster.broadcastEvent(new TextEvent(this, TextEvent.TAB_CHANGED_ACTION, toolbarEntry, i));
                    break;
                }
            }
            if (!success) {
                log.error("Failed to find view to switch to.");
            }
        }
        final String finalReference = reference;
        // The scroll is deferred so it runs after any view switch broadcast above has taken
        // effect.
        Dispatch.runLater(new ThunkAction() {
            @Override
            public final void run() {
                editor.scrollToReference(finalReference);
            }
        });
    }

    /**
     * inserts the given HTML at the cursor.
     */
    public static void insertHtml(EditLivePane editor, DocumentModifier modifier, String html) {
        try {
            final EditorDocument doc = editor.getLorvoriaDocument();

            final int beforeSelectionStart = editor.getSelectionStart();
            final int beforeSelectionEnd = editor.getSelectionEnd();

            // normalise the selection so that start <= end
            int selectionStart = Math.min(beforeSelectionStart, beforeSelectionEnd);
            int selectionEnd = Math.max(beforeSelectionStart, beforeSelectionEnd);

            boolean fixedEndOfParaTable = false;

            // a table or pre inserted at the end of a paragraph (outside a table) goes after
            // the line end; a paragraph goes in at the caret, as a paste does
            final String lowercaseHtml = html.toLowerCase();

            // These checks apply when the selection end sits on a paragraph's newline outside a
            // table, the HTML starts with a pre or table, and the selection does not begin
            // at the paragraph start. In that case the range moves past the newline so the block
            // lands after the line end.
            if (selectionEnd < doc.getLength()) {
                if ("\n".equals(editor.getText(selectionEnd, 1))) {
                    if (ElementUtils.findTable(doc.getCharacterElement(selectionEnd)) == null) {
                        if (lowercaseHtml.startsWith("<pre") || lowercaseHtml.startsWith("<table")) {
                            if (doc.getParagraphElement(selectionEnd).getStartOffset() != selectionStart) {
                                // A collapsed caret is shifted as a whole so that it stays
                                // collapsed. A range only has its end extended.
                                if (selectionStart == selectionEnd) {
                                    selectionStart++;
                                }
                                selectionEnd++;
                                fixedEndOfParaTable = html.toLowerCase().startsWith("<table");
                            }
                        }
                    }
                }
            }
            // when the HTML ends with a line break, skip the whitespace content at the selection start
            final Matcher matcher = lineBreakPattern.matcher(html);
            int lastBrPosition = -1;
            // The end of the last line-break match is kept. It equals the HTML length only when
            // the HTML ends in a break tag plus optional whitespace.
            while (matcher.find()) {
                lastBrPosition = matcher.end();
            }

            if (lastBrPosition == html.length()) {
                int endOfText = 0;
                // Leading spaces and non-breaking spaces in plain content at the original start
                // are skipped. For example, two spaces shift both ends by 2.
                while (TextUtils.isSpaceOrNbsp(doc.getText(beforeSelectionStart + endOfText, 1).charAt(0))
                        && ElementUtils.getTag(doc.getCharacterElement(beforeSelectionStart + endOfText)) == HTML.Tag.CONTENT) {
                    endOfText++;
                }
                selectionStart += endOfText;
                selectionEnd += endOfText;
            }

            // A table in a cell goes in nested in that cell, after the caret's paragraph, a caret going with it;
            // one moved past a paragraph's end outside a table goes before whatever follows it.
            final Element cellParagraph = !fixedEndOfParaTable && lowercaseHtml.startsWith("<table")
                    && ElementUtils.findCellAncestor(doc.getCharacterElement(selectionEnd)) != null ? doc.getParagraphElement(selectionEnd) : null;
            if (cellParagraph != null && selectionStart == selectionEnd) {
                selectionStart = selectionEnd = cellParagraph.getEndOffset();
            }
            // Positions track the original range across the edits that insertion makes, so the
            // range removed afterwards is the one the user selected.
            final Position start = doc.createPosition(selectionStart);
            final Position end = doc.createPosition(selectionEnd);

            final EditorCaret caret = editor.getLorvoriaCaret();

            // This compares the offsets of the positions. The first range element being a
            // non-leaf marks a selection over a cell edge.
            final boolean pasteOnCellCellEdge =
                    (start.getOffset() != end.getOffset()) && !caret.getRangeElements().get(0).isLeaf();
            if (pasteOnCellCellEdge) {
                // Pasting with a range selection over a cell edge.
                doc.prepareFormatting(selectionStart, selectionEnd);

                final List<Element> rangeElements = caret.getRangeElements();
                final Element startElement = rangeElements.get(0);
                if (ElementUtils.isParagraphElement(startElement)) {
                    // In a paragraph the end is pulled back one, so the HTML goes in before the
                    // paragraph's newline and the range before it is then removed.
                    selectionEnd--;
                    modifier.insertHtml(selectionEnd, html);
                    removeRange(modifier, doc, selectionStart, selectionEnd);
                } else {
                    Element ancestorToUse = ElementUtils.getNonImpliedAncestor(startElement);
                    // The insertion parent climbs out of every element that is about to be
                    // removed, stopping at BODY.
                    while (rangeElements.contains(ancestorToUse) && ElementUtils.getTag(ancestorToUse) != HTML.Tag.BODY) {
                        ancestorToUse = ancestorToUse.getParentElement();
                    }

                    // remove the selected elements that start before the end of the range
                    final int rangeEnd = selectionEnd;
                    for (Iterator i = Lists.filter(new Mapper() {
                        @Override
                        public final Object apply(Object t) {
                            final Element element = (Element) t;
                            return element.getStartOffset() < rangeEnd;
                        }
                    }, rangeElements).iterator(); i.hasNext();) {
                        Element e = (Element) i.next();
                        modifier.remove(e);
                    }

                    modifier.insertHtml(selectionStart, html, null, ancestorToUse);
                }
            } else {
                if (fixedEndOfParaTable) {
                    editor.setCaretPosition(selectionStart);
                    // The table is inserted under the parent of the paragraph just before the
                    // moved end, with TABLE as the tag to insert.
                    final Element e = doc.getParagraphElement(selectionEnd - 1).getParentElement();
                    modifier.insertHtml(selectionStart, html, HTML.Tag.TABLE, e);
                } else if (cellParagraph != null) {
                    modifier.insertHtml(cellParagraph.getEndOffset(), html, HTML.Tag.TABLE, cellParagraph.getParentElement());
                } else {
                    modifier.insertHtml(selectionStart, html);
                }
                // remove *original* selection if required (may differ from caret position
                // because of edits as part of insertion)
                removeRange(modifier, doc, start.getOffset(), end.getOffset());
            }

            final HTMLDocument htmlDocument = (HTMLDocument) editor.getDocument();
            // A position at the document's start stays there, as in an empty document the insert
            // builds anew, its head first, and one at a paragraph's end stays before a rule put
            // after it, with a paragraph after the rule: the caret the insert put after the HTML is kept.
            final int caretAfter = editor.getCaretPosition();
            final int offset = end.getOffset() == 0 || end.getOffset() < caretAfter
                    && ElementUtils.getTag(doc.getCharacterElement(caretAfter - 1)) == HTML.Tag.HR
                    && ElementUtils.getTag(doc.getParagraphElement(caretAfter)) != HTML.Tag.IMPLIED
                    ? caretAfter : end.getOffset();
            int cursorPosition;
            final int length = htmlDocument.getLength();
            // The caret is clamped to the document length after the edits.
            if (offset > length) {
                cursorPosition = length;
            } else {

                final Element element = htmlDocument.getParagraphElement(offset);
                int caretOffset = offset;
                if (caretOffset < length && caretOffset > 0) {
                    // An offset at the start of a paragraph is stepped back one, so the caret
                    // stays at the end of the inserted content instead of the next paragraph
                    // (not onto a rule, where typing goes bare in the body before it).
                    // Offsets 0 and length are left unchanged.
                    if (element.getStartOffset() == caretOffset && ElementUtils.getTag(htmlDocument.getCharacterElement(caretOffset - 1)) != HTML.Tag.HR) {
                        caretOffset--;
                    }
                }
                cursorPosition = caretOffset;
            }

            editor.setCaretPosition(cursorPosition);
        } catch (BadLocationException ex) {
            log.error("Failed to insert html: " + html, ex);
        }
    }

    /**
     * Nothing is removed for an empty range.
     */
    public static void removeRange(DocumentModifier modifier, EditorDocument document, int startOffset, int endOffset)
            throws BadLocationException {
        if (startOffset != endOffset) {
            final Element startParagraph = document.getParagraphElement(startOffset);
            final Element endParagraph = document.getParagraphElement(endOffset);
            // a range covering exactly one paragraph removes the paragraph element when changes are not tracked
            if (!modifier.getOperationManager().isTrackChangesEnabled() && startParagraph == endParagraph &&
                    startParagraph.getStartOffset() == startOffset &&
                    endParagraph.getEndOffset() == endOffset + 1) {
                modifier.remove(startParagraph);
            } else {
                modifier.remove(startOffset, endOffset);
            }
        }
    }

    private void insertInlineTag() {
        // The tag comes from the tag name in value, and the selection gets it as an empty nested
        // attribute set.
        final HTML.Tag tag = ExtraHtmlTag.getOrCreate(this.value, false, false);
        AttributeSetImpl attributes = new AttributeSetImpl();
        attributes.addAttribute(tag, new AttributeSetImpl());
        try {
            modifier.adjustCharacterAttributes(
                    this.editor.getSelectionStart(),
                    this.editor.getSelectionEnd(),
                    attributes, Collections.emptyList());
        } catch (final BadLocationException e) {
            log.error("Failed to insert inline tag.", e);
        }
    }

    /**
     * Parses the name=value attributes that follow the delimiter in the value
     * and returns them as a map of attribute key to value.
     */
    private Map<Object, Object> parseAttributes() {
        int pos;
        final Map<Object, Object> map = new HashMap<Object, Object>();
        // Each segment after a delimiter must hold "key=value". A segment with no '=' makes
        // substring throw. Values lose one leading and one trailing quote of either kind.
        while (value.contains("##lorvoria##")) {
            // The value field is consumed as parsing proceeds. After the call it holds only the
            // last segment, so callers must not rely on it afterwards.
            value = value.substring(value.indexOf("##lorvoria##") + "##lorvoria##".length());
            if ((pos = value.indexOf("##lorvoria##")) == -1) {
                pos = value.length();
            }
            final String prop = value.substring(0, pos).trim();
            final String key = prop.substring(0, prop.indexOf('='));
            String val = prop.substring(prop.indexOf('=') + 1);
            if (val.startsWith("\"") || val.startsWith("'")) {
                val = val.substring(1);
            }
            if (val.endsWith("\"") || val.endsWith("'")) {
                val = val.substring(0, val.length() - 1);
            }
            Object attributeKey;
            // Known HTML attribute names map to their HTML.Attribute keys, and unknown names stay
            // as strings. A repeated key keeps its last value.
            if ((attributeKey = HTML.getAttributeKey(key)) == null) {
                attributeKey = key;
            }
            map.put(attributeKey, val);
            if (value.contains("##lorvoria##")) {
                value = value.substring(value.indexOf("##lorvoria##"));
            }
        }
        return map;
    }

    /** Converts a map of attributes into an AttributeSet. */
    private static MutableAttributeSet toAttributeSet(final Map<Object, Object> map) {
        final MutableAttributeSet set = AttributeCopier.create();
        for (Iterator<Map.Entry<Object, Object>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<Object, Object> entry = iterator.next();
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            // attribute names given as strings are lower-cased
            set.addAttribute(key instanceof String ? ((String) key).toLowerCase() : key, value);
        }
        // AttributeCopier.create gives the editor's own kind of set already.
        return set;
    }

    /**
     * A selection that starts or ends inside a word is widened to the whole word, so the link
     * covers whole words; an empty selection stays as it is (the URL is then inserted as the
     * link text).
     */
    private static void extendSelectionToWords(final javax.swing.JTextPane pane) {
        final int start = pane.getSelectionStart();
        final int end = pane.getSelectionEnd();
        if (start == end) {
            return;
        }
        try {
            final javax.swing.text.Document doc = pane.getDocument();
            int newStart = start;
            int newEnd = end;
            if (Character.isLetterOrDigit(doc.getText(start, 1).charAt(0))) {
                newStart = CaretBeginWordAction.findWordStart(pane, start);
            }
            if (Character.isLetterOrDigit(doc.getText(end - 1, 1).charAt(0))) {
                newEnd = CaretEndWordAction.findWordEnd(pane, end - 1);
            }
            pane.setSelectionStart(newStart);
            pane.setSelectionEnd(newEnd);
        } catch (final BadLocationException e) {
            log.debug("Selection left as it was", e);
        }
    }

    /** Broadcasts the attributes of the element at the caret. */
    private void setCustomProperties() {
        log.debug("Custom properties action");
        // prefix is the name of the function to set the properties on,
        // tagDescription is the attribute list.
        String prefix = "";
        String tagDescription;
        String forcedType = null;
        // The value is "function:description@@forcedType". Without a colon, the whole value is the
        // description and the function name is empty.
        if (value.indexOf(':') >= 0) {
            prefix = value.substring(0, value.indexOf(':'));
            tagDescription = value.substring(value.indexOf(':') + 1);
            if (tagDescription.contains("@@")) {
                final int index = tagDescription.indexOf("@@");
                forcedType = tagDescription.substring(index + 2);
                tagDescription = tagDescription.substring(0, index);
            }
        } else {
            tagDescription = value;
        }

        final Map<String, ?> attributeMap;
        // The names "ahref", "aname" and "a" all read the anchor around the caret.
        if ("ahref".equalsIgnoreCase(tagDescription)
                || "aname".equalsIgnoreCase(tagDescription)
                || "a".equalsIgnoreCase(tagDescription)) {
            // The character elements of the link the caret or selection lies in (none when it
            // is not all in one link).
            final List<Element> links = HyperlinkUtil.getLinkElements(editor);
            attributeMap = links.isEmpty() ? Collections.<String, Object>emptyMap()
                    : TagProperties.getElementProperties(links.get(0), HTML.Tag.A);
        } else if ("custom".equalsIgnoreCase(tagDescription)) {
            final Element selectedImage = ImageUtils.getSelectedImage(editor);
            final String imageTag = (String) selectedImage.getAttributes().getAttribute(HTML.Attribute.ID);
            attributeMap = TagProperties.getValueProperties(
                    selectedImage, imageTag,
                    context.getTagController().getCustomTags());
        } else {
            Element element;
            HTML.Tag toForcedTag;
            if ("img".equalsIgnoreCase(tagDescription)) {
                element = ImageUtils.getSelectedImage(editor);
            } else {
                element = ((EditorCaret) editor.getCaret())
                        .getRangeElements().get(0);
                // If the element at the caret carries the named tag as a character attribute, that
                // tag is forced. Otherwise the nearest ancestor with that name is used, which may
                // be null and then logs a failure.
                if ((toForcedTag = ExtraHtmlTag
                        .lookup(tagDescription)) != null
                        && element.getAttributes().getAttribute(toForcedTag)
                        != null) {
                    forcedType = toForcedTag.toString();
                } else {
                    element = ElementUtils.findAncestorByName(tagDescription, element);
                }
            }
            HTML.Tag forcedTag = null;
            if (element != null) {
                if (forcedType != null) {
                    forcedTag = ExtraHtmlTag.lookup(forcedType);
                }
                attributeMap = TagProperties.getElementProperties(element, forcedTag);
            } else {
                attributeMap = null;
            }
        }
        if (attributeMap == null) {
            log.error("Failed to find attributes for: " + tagDescription);
        } else {
            final TextEvent ev = EventFactory.create(TextEvent.SHOW_CUSTOM_PROPERTIES, attributeMap);
            eventBroadcaster.broadcastEvent(ev);
            // The function call is broadcast only when no listener handled the attribute event
            // first.
            if (!ev.isHandled()) {
                broadcastSetProperty(eventBroadcaster, prefix, TagProperties.toPropertyString(attributeMap));
            }
        }
    }

    private static void broadcastSetProperty(EditorEventBroadcaster sink, String function, String propertyValue) {
        // The function name and value are wrapped into a single call string, which event 338
        // carries.
        final JSFunctionCall callValue = FunctionCalls.createFunctionCall(function, propertyValue);

        final TextEvent ev = EventFactory.create(TextEvent.CALL_JAVASCRIPT, callValue);
        sink.broadcastEvent(ev);
    }

    /**
     * Inserts a hyperlink. This encompasses inserting a hyperlink (anchor), but
     * also allows the user to specify other attributes and hence does other
     * things.
     */
    private void insertHyperlinkAction() {
        log.trace("enter insertHyperlinkAction()");

        // The value is the href, optionally followed by name=value attributes,
        // each preceded by the delimiter.

        // test to see if the caret is currently in an image
        final boolean inImg = "img".equalsIgnoreCase(document.getCharacterElement(editor.getCaretPosition())
                .getName());

        // prepare the selection - extend to word boundaries
        extendSelectionToWords(editor);
        final int currentSelectionStart = editor.getSelectionStart();
        final int currentSelectionEnd = editor.getSelectionEnd();

        if (!inImg) {
            int finalSelectionStart = currentSelectionStart;
            int finalSelectionEnd = currentSelectionEnd;

            final List<Object> anchorTags = new ArrayList<Object>();
            anchorTags.add(HTML.Tag.A);
            final MutableAttributeSet toApplyAttributes = AttributeCopier.create();

            // an empty href applies no anchor attributes
            Map attrs = new HashMap();
            // The href is the text before the first delimiter, encoded for the charset. Extra
            // attributes are parsed only when the href is non-empty.
            final String url = UrlEncoder.encodeString(this.value.contains("##lorvoria##")
                    ? this.value.substring(0, this.value.indexOf("##lorvoria##")) : this.value, charset);
            if (!url.isEmpty()) {
                attrs.put(HTML.Attribute.HREF, url);
                if (this.value.contains("##lorvoria##")) {
                    final Map<Object, Object> parsedMap = parseAttributes();
                    attrs.putAll(parsedMap);
                }
            }

            if (!attrs.isEmpty()) {
                final MutableAttributeSet anchorSet = toAttributeSet(attrs);
                toApplyAttributes.addAttribute(HTML.Tag.A, anchorSet);
            }

            // With no selection, the URL itself is inserted as the link text, and the new range
            // spans its length.
            if (currentSelectionStart == currentSelectionEnd) {
                // the url is the text to insert
                try {
                    this.modifier.insertHtml(currentSelectionStart, url);
                    finalSelectionStart = currentSelectionStart;
                    finalSelectionEnd = currentSelectionStart + url.length();
                } catch (final BadLocationException e) {
                    log.error("Failed to apply hyperlink.", e);
                }
            } else {
                // make sure that the selection is as expected
                this.editor.setSelectionStart(currentSelectionStart);
                // finalSelectionEnd still equals currentSelectionEnd here, so this restores the
                // prepared selection.
                this.editor.setSelectionEnd(finalSelectionEnd);
            }

            try {
                // apply the anchor attributes to the selection
                this.editor.setSelectionStart(finalSelectionStart);
                this.editor.setSelectionEnd(finalSelectionEnd);
                // Existing anchor attributes are replaced by the new set. An empty set removes the
                // link from the range.
                this.modifier.adjustCharacterAttributes(finalSelectionStart, finalSelectionEnd, toApplyAttributes, anchorTags);
            } catch (final BadLocationException e) {
                log.error("Failed to apply hyperlink.", e);
            }
        }
    }

    /**
     * These numbers are action types used by getActionType and the constructor switch. ISVALID and
     * SETXMLNODEVALUE have no case there, so they throw.
     */
    public static final int RAISEEVENT = 0;
    public static final int INSERTHYPERLINKATCURSOR = 1;
    public static final int INSERTHTMLATCURSOR = 2;
    public static final int SETPROPERTIES = 10;
    public static final int SETCUSTOMPROPERTIES = 11;
    public static final int UPLOADIMAGES = 12;
    public static final int GETCURRENTFILE = 13;
    public static final int ISVALID = 14;
    public static final int GETSELECTEDTEXT = 15;
    public static final int POSTDOCUMENT = 16;
    public static final int SETXMLNODEVALUE = 17;
    public static final int INSERTINLINETAG = 18;
    public static final int ISDIRTY = 19;
    public static final int SCROLLTO = 21;
    public static final int GETWORDATCURSOR = 22;
    public static final int GETHYPERLINKATCURSOR = 23;
    public static final int INSERTANDEDITINLINETAG = 25;
    public static final int SETDIRECTION = 26;

    /**
     * Parse an event of the form <code>customaction:eventname:parameter</code>
     * into the <code>eventname</code> and <code>parameter</code>. The
     * eventname is mapped to a custom action type number. The eventname and the
     * parameter are stored in a new <code>TextEvent</code>
     *
     * @param source the source of the event
     * @param event  the event to expand.
     * @return null if the event doesn't have the form <code>customaction:eventname:parameter</code> or a
     *         fully constructed <code>TextEvent</code>
     */
    public static TextEvent parseCustomAction(final Object source, final String event) {
        if (!event.startsWith("customaction:")) {
            return null;
        }
        String eventType = event;
        try {
            String customEvent = eventType.substring("customaction:".length());
            eventType = customEvent;
            // Only the text up to the next colon names the action, and the rest is the parameter.
            // An event with no second colon makes the substring call throw, which returns null.
            final int colon = customEvent.indexOf(':');
            final String param = customEvent.substring(colon + 1);
            customEvent = customEvent.substring(0, customEvent.indexOf(':'));
            eventType = customEvent;
            return new TextEvent(source,
                    TextEvent.CUSTOM_ACTION,
                    param,
                    CustomAction.getActionType(customEvent));
        } catch (final Exception e) {
            log.debug("Failed to parse custom action: " + eventType, e);
            return null;
        }
    }

    /**
     * Turn an event name into a custom action event type.
     *
     * @param eventType the event name
     * @return the custom action constant
     */
    public static int getActionType(final String eventType) {
        if ("inserthtmlatcursor".equalsIgnoreCase(eventType)) {
            return INSERTHTMLATCURSOR;
        } else if ("inserthyperlinkatcursor".equalsIgnoreCase(eventType)) {
            return INSERTHYPERLINKATCURSOR;
        } else if ("insertinlinetag".equalsIgnoreCase(eventType)) {
            return INSERTINLINETAG;
        } else if ("insertandeditinlinetag".equalsIgnoreCase(eventType)) {
            return INSERTANDEDITINLINETAG;
        } else if ("raiseevent".equalsIgnoreCase(eventType)) {
            return RAISEEVENT;
        } else if ("setproperties".equalsIgnoreCase(eventType)) {
            return SETPROPERTIES;
        } else if ("custompropertiesdialog".equalsIgnoreCase(eventType)) {
            return SETCUSTOMPROPERTIES;
        } else if ("uploadImages".equalsIgnoreCase(eventType)) {
            return UPLOADIMAGES;
        } else if ("getcurrentfile".equalsIgnoreCase(eventType)) {
            return GETCURRENTFILE;
        } else if ("isvalid".equalsIgnoreCase(eventType)) {
            return ISVALID;
        } else if ("getselectedtext".equalsIgnoreCase(eventType)) {
            return GETSELECTEDTEXT;
        } else if ("getwordatcursor".equalsIgnoreCase(eventType)) {
            return GETWORDATCURSOR;
        } else if ("gethyperlinkatcursor".equalsIgnoreCase(eventType)) {
            return GETHYPERLINKATCURSOR;
        } else if ("postdocument".equalsIgnoreCase(eventType)) {
            return POSTDOCUMENT;
        } else if ("setxmlnodevalue".equalsIgnoreCase(eventType)) {
            return SETXMLNODEVALUE;
        } else if ("isdirty".equalsIgnoreCase(eventType)) {
            return ISDIRTY;
        } else if ("scrollto".equalsIgnoreCase(eventType)) {
            return SCROLLTO;
        } else if ("setdirection".equalsIgnoreCase(eventType)) {
            return SETDIRECTION;
        }
        // Unknown names return -1, which the constructor rejects with IllegalArgumentException.
        return -1;
    }
}
