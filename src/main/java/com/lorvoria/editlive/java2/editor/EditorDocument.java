package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;

import app.editor.AlignUtils;
import app.editor.AttributeCopier;
import app.editor.AttributeKeys;
import app.editor.AttributeSetMerger;
import app.editor.AttributeRemover;
import app.editor.AttributeSetImpl;
import app.editor.AttributeSetList;
import app.editor.Applier;
import app.editor.Appliers;
import app.editor.ActionListenerWrapper;
import app.editor.ReflectionLookups;
import app.editor.RunDirectionHtmlDocument;
import app.editor.ExtraHtmlTag;
import app.editor.ClassLoaders;
import app.editor.ContentEditableChecker;
import app.editor.ElementAttributeResolver;
import app.editor.ElementSpecRulesEngine;
import app.editor.EditorCaret;
import app.editor.EmbedElements;
import app.editor.HtmlReader;
import app.editor.ElementDepth;
import app.editor.Lists;
import app.editor.AttributeStoreProvider;
import app.editor.LockOps;
import app.editor.Mapper;
import app.editor.HandlerList;
import app.editor.Dumpable;
import app.editor.Partials;
import app.editor.SpanStyleResolver;
import app.editor.StyleUtil;
import app.editor.Thunk;
import app.editor.ThunkAction;
import app.editor.ThrowingThunk;
import app.editor.ThrowingThunkMapper;
import app.editor.Unit;

import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.List;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.UndoableEdit;

/**
 * EditorDocument is a Document for the Editor component. It provides additional functions around styles,
 * embeds, and allows for a 'batched' update mechanism to be used.
 */
public class EditorDocument extends RunDirectionHtmlDocument implements Dumpable {

    private static final Log LOG = LogFactory.getLog(EditorDocument.class);

    /** AbstractDocument's bidi level update, which an insert or removal runs and an attribute change does not. */
    private static final Method updateBidiMethod = ReflectionLookups.findMethod(AbstractDocument.class, "updateBidi", DefaultDocumentEvent.class);

    /**
     * Boolean flag that indicates whether or not this document can be updated. This should be true by default,
     * but may be need to be set to false under special circumstances by components using it.
     */
    private boolean updatesEnabled = true;

    private boolean inBatch = false;

    /**
     * The Editor that holds this Document
     */
    protected EditorController editContext;

    /**
     * Flag to see whether or not this Document has changed
     */
    private boolean changed;

    /**
     * Listener for inserting elements
     */
    private ElementInsertListener changeListener;

    /**
     * Removes attributes from merged span attribute lists.
     */
    private final AttributeRemover spanMerger = new AttributeRemover();

    /**
     * Resolves the attributes of spans before they are applied to an element.
     */
    private final SpanStyleResolver attributeResolver = new SpanStyleResolver(this);

    private final Applier<Object> bufferQueue = Appliers.identity();

    private final LockGuard lockManager = new LockGuard(new LockOps() {

        private final EditorDocument document = EditorDocument.this;

        @Override
        public final void lockRead() {
            document.readLock();
        }

        @Override
        public final void unlockRead() {
            document.readUnlock();
        }

        @Override
        public final void lockWrite() {
            document.writeLock();
        }

        @Override
        public final void unlockWrite() {
            document.writeUnlock();
        }
    });

    /**
     * Registry of the listeners that are notified whenever this document changes.
     */
    public final HandlerList<Mapper<Unit, Unit>,Unit> listenerRegistry = HandlerList.create();

    /**
     * Creates a new Document. This document is an Epane document which expects its content to be HTML.
     *
     * @param editContext The EditorController instance associated with this Document
     * @param ss The RuleSource to use for this Document
     */
    public EditorDocument(EditorController editContext, RuleSource ss) {
        this(ss);
        this.editContext = editContext;

        // Runs after the private constructor has built the default structure, so a BODY and its
        // first P are already present.
        final Element defaultRootElement = getDefaultRootElement();
        final Element bodyElement = ElementUtils.findChildByTag(HTML.Tag.BODY, defaultRootElement);

        // Remove the top margin from the initial paragraph.
        applyElementAttributes(
                ElementUtils.findChildByTag(HTML.Tag.P, bodyElement),
                new AttributeSetImpl(),
                Collections.singleton(CSS.Attribute.MARGIN_TOP)
        );
    }

    /**
     * Creates a new Document with the specified StyleSheet.
     *
     * @param styles The StyleSheet to use (will only work with instances of RuleSource)
     */
    private EditorDocument(RuleSource styles) {
        super(styles);

        setPreservesUnknownTags(true);
        putProperty("IgnoreCharsetDirective", Boolean.TRUE); // no auto insertion of the 'meta' tag for the encoding

        // The custom buffer replaces the default so every structural change goes through
        // EpaneElementBuffer.
        buffer = new EpaneElementBuffer(createDefaultRoot());
    }

    @Override
    public void addDocumentListener(DocumentListener listener) {
        // Only reports a second Editor listener in debug mode; the listener is still added.
        if (LOG.isDebugEnabled() && listener instanceof Editor) {
            EventListener[] documentListeners = getListeners(DocumentListener.class);
            for (EventListener documentListener : documentListeners) {
                if (documentListener instanceof Editor) {
                    LOG.debug("Added second epane document listener.", new Exception());
                }
            }
        }

        // Removing and re-adding the registry listener keeps it last, so registry listeners run
        // after every other document listener.
        removeDocumentListener(epaneListener);
        super.addDocumentListener(listener);
        super.addDocumentListener(epaneListener);
    }

    private DocumentListener epaneListener = ActionListenerWrapper.toDocumentListener(Partials.bindConsumer(listenerRegistry.sink, Unit.INSTANCE));

    /** Trigger a change event for the whole document. */
    public final void fireFullChange() {
        fireChangedRange(0, getLength());
    }

    /** Trigger a change event for the specified range. */
    public final void fireChangedRange(int offset, int length) {
        AbstractDocument.DefaultDocumentEvent event = new AbstractDocument.DefaultDocumentEvent(
                offset, length, DocumentEvent.EventType.CHANGE);
        fireChangedUpdate(event);
    }

    /**
     * Returns whether or not this Document has changed since the last save.
     *
     * @return True if this Document has been changed
     */
    public final boolean isChanged() {
        return changed;
    }

    /**
     * Notifies all listeners that have registered interest within this Document changing. This will result in a
     * DocumentEvent being posted to all Listeners.
     *
     * @param e   Event that triggered this change
     */
    @Override
    public void fireChangedUpdate(DocumentEvent e) {
        super.fireChangedUpdate(e);
    }

    /**
     * Mark document as changed, without delivering to undo manager.
     */
    public final void markChanged() {
        changed = true;
    }

    /**
     * Checks if start (inclusive) and end (non-inclusive) points do not cross an oddly aligned BiDi element.
     */
    public final boolean isBidiSafe(int start, int end) {
        // The i18n property marks a document holding bidi text; without it every range counts as
        // bidi-safe.
        if (getProperty("i18n").equals(Boolean.TRUE)) {
            // There is at least one bidi run in the document, so select the bidi element at the start.
            Element element;
            Element bidiElement;
            int elementIndex;
            bidiElement = getBidiRootElement();
            elementIndex = bidiElement.getElementIndex(start);
            element = bidiElement.getElement(elementIndex);

            // an odd (right-to-left) run that reaches the end of the range is unsafe
            boolean state = (element.getEndOffset() >= end) && (StyleConstants.getBidiLevel(element.getAttributes()) % 2 != 0);

            if (state) {
                return false;
            }
        }
        return true;
    }

    public final <T> T runLocked(Thunk<T> action) {
        return lockManager.runLocked(action);
    }

    private <T, C extends Throwable> T callLocked(ThrowingThunkMapper<T, C> action) throws C {
        return lockManager.callLocked(action);
    }

    public final <A, B> B applyLocked(Mapper<A, B> action, A a) {
        return lockManager.applyLocked(action, a);
    }

    /** Run a batch of changes, allowing updates while it runs. */
    public final <X extends Throwable> void runBatch(ThrowingThunk<X> thunk) throws X {
        // While a batch runs, canUpdate returns true even when updates are disabled; the flag is
        // restored on exceptions as well, so a batch run inside another leaves the outer one open.
        final boolean outer = inBatch;
        inBatch = true;
        try {
            thunk.run();
        } finally {
            inBatch = outer;
        }
    }

    /**
     * Run a batch of changes that yields a value, allowing updates while it runs. It runs under
     * the document's write lock (taken unless this thread holds it already, as in a change's
     * notifications), so it may build elements (branch and run elements) of its own.
     */
    public final <T> T runBatch(Thunk<T> thunk) {
        final boolean lock = getCurrentWriter() != Thread.currentThread();
        if (lock) {
            writeLock();
        }
        final boolean outer = inBatch;
        inBatch = true;
        try {
            return thunk.get();
        } finally {
            inBatch = outer;
            if (lock) {
                writeUnlock();
            }
        }
    }

    /**
     * Sets the attributes for the parent element, and optionally removes those attributes from the underlying model
     * that are specified by the <code>removedAttributes</code> parameter.
     * See {@link DefaultStyledDocument#setCharacterAttributes(int,int,AttributeSet,boolean)
     * DefaultStyledDocument.setCharacterAttributes(int, int, AttributeSet, boolean)} for a
     * description on how the attributes are stored.
     *
     * @param parent the <code>Element</code> to use
     * @param attr   the attributes to set
     * @param removedAttributes the attributes to remove from the model, if any
     */
    public final void setElementAttributes(
            Element parent,
            AttributeSet attr,
            Collection<?> removedAttributes) {
        final AttributeSet effectiveAttributes = attributeResolver.resolveSpanAttributes(parent, attr);
        applyElementAttributes(parent, effectiveAttributes, removedAttributes);
    }

    private void applyElementAttributes(
            Element parent,
            AttributeSet attr,
            Collection<?> removedAttributes) {

        if (!canUpdate()) {
            return;
        }

        // A non-null removal list always also removes the link attribute when the new attributes
        // define one, so old link values do not remain alongside the new link.
        if (removedAttributes != null && attr.isDefined(HTML.Tag.A) && !removedAttributes.contains(HTML.Tag.A)) {
            Collection<Object> replacement = new ArrayList<Object>(removedAttributes);
            replacement.add(HTML.Tag.A);
            removedAttributes = replacement;
        }


        // The undo edit stores a copy, so later changes to attr do not alter what undo restores.
        AttributeSet attributes = attr.copyAttributes();

        try {
            writeLock();

            DefaultDocumentEvent changes = new DefaultDocumentEvent(
                    parent.getStartOffset(), parent.getEndOffset() - parent.getStartOffset(),
                    DocumentEvent.EventType.CHANGE);

            // Must run before the parent's attributes are changed, since it reads the parent's
            // current tag.
            recordContainerEdit(parent, attr, changes);

            MutableAttributeSet targetAttributes = (MutableAttributeSet) parent.getAttributes();

            // Record the edit
            AttributeUndoableEdit edit = new AttributeUndoableEdit(parent, attributes, true);
            changes.addEdit(edit);

            // Resolved before any removal so that merged span lists can be trimmed in step with
            // the live set.
            AttributeSet beforeCode = ElementAttributeResolver.resolve(targetAttributes);
            // A null removal list clears every attribute of the element; an empty list clears
            // none.
            if (removedAttributes == null) {
                targetAttributes.removeAttributes(targetAttributes);
            } else {
                for (Object attributeName : removedAttributes) {
                    // merged style attributes are not FixedLists, so remove them from the merged list as well
                    if (beforeCode instanceof AttributeStoreProvider) {
                        AttributeStoreProvider mutableMergedAttributes = (AttributeStoreProvider) beforeCode;
                        AttributeSetList attrList = mutableMergedAttributes.getStore();
                        if (attributeName instanceof AttributeSet) {
                            spanMerger.removeMatching(attrList, (AttributeSet) attributeName, HTML.Tag.SPAN);
                        } else {
                            AttributeRemover.removeDefinedAttribute(attrList, attributeName);
                        }
                    }

                    boolean done = false;
                    // Repeats until the name is no longer defined, so an attribute also present in
                    // a resolving parent set is removed from the element.
                    while (!done) {
                        if (targetAttributes.isDefined(attributeName)) {
                            targetAttributes.removeAttribute(attributeName);
                        } else {
                            done = true;
                        }
                    }
                }
                // The cached resolved style is always dropped when a removal list is given, even
                // if the list does not name it.
                targetAttributes.removeAttribute(AttributeKeys.RESOLVED_STYLE);
            }

            // Align the attributes so that they are correct for the element and then add them to the targetAttributes.
            targetAttributes.addAttributes(AlignUtils.applyRunDirection(parent, attr));
            // A right-to-left run direction marks the document for i18n handling, as right-to-left
            // text does, so the paragraph's runs get their levels.
            if (TextAttribute.RUN_DIRECTION_RTL.equals(targetAttributes.getAttribute(TextAttribute.RUN_DIRECTION))) {
                putProperty("i18n", Boolean.TRUE);
            }
            // The levels follow a changed run direction at once; the update joins the change, so undo
            // restores them too.
            if (Boolean.TRUE.equals(getProperty("i18n"))) {
                ReflectionLookups.invokeMethod(this, updateBidiMethod, changes);
            }

            changes.end();

            fireChangedUpdate(changes);
            fireChangedUpdate(changes);

            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));

        } catch (Exception ex) {
            LOG.error("Unable to set element attributes", ex);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Records an element edit for a content element whose new attributes contain a nested attribute set.
     */
    private static void recordContainerEdit(Element parent, AttributeSet attr, DefaultDocumentEvent changes) {

        Object tag = parent.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (tag != HTML.Tag.CONTENT) {
            return;
        }

        // Only content elements whose new attributes nest another attribute set record an element
        // edit, so the edit replaces the element with itself in the event.
        boolean contains = false;
        Enumeration<?> attrNames = attr.getAttributeNames();
        while (attrNames.hasMoreElements() && !contains) {
            if (attr.getAttribute(attrNames.nextElement()) instanceof AttributeSet) {
                contains = true;
            }
        }

        if (contains) {
            Element[] children = new Element[]{parent};
            changes.addEdit(new AbstractDocument.ElementEdit(parent.getParentElement(), ElementUtils.getIndexInParent(parent),
                    children, children));
        }
    }

    /**
     * Called from the HTMLEditorKit interface - will prepare the text association for any changes to it made by the
     * formatters
     *
     * @param fromOffset The position in the document.getLength() to change (inclusive)
     * @param toOffset   The position in the document to change up to (exclusive) from fromOffset
     */
    public final void prepareFormatting(int fromOffset, int toOffset) {
        if (!canUpdate()) {
            return;
        }

        try {
            writeLock();
            AbstractDocument.DefaultDocumentEvent changes = new AbstractDocument.DefaultDocumentEvent(fromOffset, toOffset - fromOffset, DocumentEvent.EventType.CHANGE);
            buffer.change(fromOffset, toOffset - fromOffset, changes);

            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } catch (Exception ex) {
            LOG.debug("Unable to prepare for formatting changes", ex);
        } finally {
            writeUnlock();
        }
    }

    /**
     * A variant of setParagraphAttributes that applies the given attributes to every paragraph in the range,
     * removing address markers from their content and keeping a paragraph name.
     *
     * @param offset            The range start from document.getLength() to change (inclusive)
     * @param length            The range length from the offset
     * @param updatedAttributes The set of attributes to change/add to the range
     */
    public final void applyStyleAttributes(int offset, int length, AttributeSet updatedAttributes) {

        if (!canUpdate()) {
            return;
        }

        try {
            writeLock();

            int selectionStart = offset;
            int selectionEnd = offset + length;

            // The selection end is clamped to the document length so getParagraphElement is not
            // asked for an offset past the end.
            if (selectionEnd > getLength()) {
                selectionEnd = getLength();
            }

            int paragraphStart = getParagraphElement(selectionStart).getStartOffset();
            int paragraphEnd = getParagraphElement(selectionEnd).getEndOffset();

            // ensure non negative.
            int eventLength = Math.max(0, (paragraphEnd - paragraphStart));
            AbstractDocument.DefaultDocumentEvent changes = new AbstractDocument.DefaultDocumentEvent(paragraphStart, eventLength, DocumentEvent.EventType.CHANGE);

            AttributeSet oldAttributes = updatedAttributes.copyAttributes();


            int next = Integer.MAX_VALUE;
            // The loop also visits the paragraph that holds selectionEnd, because the bound is
            // inclusive.
            for (int i = paragraphStart; i <= selectionEnd; i = next) {

                Element paragraph = getParagraphElement(i);

                // A paragraph with white-space styling is treated as part of its parent, and the
                // parent receives the style.
                if (paragraph.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE) != null) {
                    paragraph = paragraph.getParentElement();
                }

                // check to see if we have any address markers that need removing;
                for (int index = 0; index < paragraph.getElementCount(); index++) {

                    if ("content".equalsIgnoreCase(paragraph.getElement(index).getName())) {

                        Element content = paragraph.getElement(index);

                        if (content.getAttributes().getAttribute(HTML.Tag.ADDRESS) != null) {

                            MutableAttributeSet tempAttributes = (MutableAttributeSet) content.getAttributes();
                            tempAttributes.removeAttribute(HTML.Tag.ADDRESS);
                        }
                    }
                }

                // If the end offset does not move, the loop steps one character forward so it
                // cannot stall on the same paragraph.
                if (next == paragraph.getEndOffset()) {
                    next++;
                } else {
                    next = paragraph.getEndOffset();
                }

                MutableAttributeSet targetAttributes = (MutableAttributeSet) paragraph.getAttributes();

                // The name is read on each pass, and the removal and re-add below keep every
                // paragraph's tag apart from updatedAttributes.
                Object abstractElementType = updatedAttributes.getAttribute(AttributeSet.NameAttribute);

                // without a name of its own, an implied paragraph passes the attributes on to its parent
                if (abstractElementType == null
                        && paragraph.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
                    paragraph = paragraph.getParentElement();
                    targetAttributes = (MutableAttributeSet) paragraph.getAttributes();
                } else if (abstractElementType == HTML.Tag.IMPLIED) {
                    // An explicit implied name becomes P so the style produces a real paragraph.
                    abstractElementType = HTML.Tag.P;
                }


                // With no name in the new attributes, the paragraph keeps its own tag.
                if (abstractElementType == null) {

                    if (targetAttributes.getAttribute(AttributeSet.NameAttribute) != null) {
                        abstractElementType = targetAttributes.getAttribute(AttributeSet.NameAttribute);
                    }
                }

                changes.addEdit(new AttributeUndoableEdit(paragraph, oldAttributes, false));

                // Remove Class style attribute
                targetAttributes.removeAttribute(HTML.Attribute.CLASS);

                // set the attributes;
                targetAttributes.addAttributes(updatedAttributes);

                // Add the name back.
                targetAttributes.removeAttribute(AttributeSet.NameAttribute);
                targetAttributes.addAttribute(AttributeSet.NameAttribute, abstractElementType);
            }


            changes.end();

            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));

        } catch (Exception exc) {
            LOG.error("Caught exception while applying style attributes.", exc);
        } finally {
            //Releases the write lock.
            writeUnlock();
        }
    }

    /**
     * Either an open batch or the enabled flag allows changes; most mutators return silently when
     * neither holds.
     */
    public final boolean canUpdate() {
        // true when inBatch or when updatesEnabled...
        return inBatch || updatesEnabled;
    }

    /**
     * Sets whether or not this document can be updated. This exists to provide an easy way to control whether or not
     * the document can be changed, without the hassle of having to remove
     * and re-add listeners all the time.
     *
     * @param enable true if this document can be updated, false otherwise
     */
    public final void setUpdatesEnabled(boolean enable) {
        updatesEnabled = enable;
    }

    /**
     * Whether the range [start, end) crosses a table boundary: its ends lie in two different
     * table cells, or one in a cell and the other outside any.
     */
    public final boolean isTableBoundary(int start, int end) {
        Element startCell = ElementUtils.findCellAncestor(getCharacterElement(start));
        Element endCell = ElementUtils.findCellAncestor(getCharacterElement(Math.max(start, end - 1)));
        return startCell != endCell;
    }

    /**
     * Parses the given HTML snippet and inserts the HTML into a particular element out of the DOM tree. It does it by
     * parsing the incoming data using a call-back method to do the insertion of the elements.
     *
     * @param offset    The offset position to start the run
     * @param html      The HTML to insert into the particular element of the DOM hierarchy
     * @param findTag   The HTML.Tag to insert at
     * @param addHtml   The flag to state whether or not we are adding to an element or replacing it
     * @param rootElem  The element whose depth is used for the insertion
     */
    public final void parseHtmlInto(int offset, String html, HTML.Tag findTag, boolean addHtml, Element rootElem)
            throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        ElementDepth depths = new ElementDepth(this, rootElem, offset);

        HTMLEditorKit.ParserCallback callBack = createCallback(offset, depths.getDepth(), depths.getParentDepth(), findTag, addHtml);

        HTMLEditorKit.Parser parser = getParser();
        StringReader reader = new StringReader(html.trim());
        parser.parse(reader, callBack, true);
        callBack.flush();
    }

    @Override
    public void setInnerHTML(Element tag, String html) throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        if ((tag != null) && tag.isLeaf()) {
            // A leaf cannot hold children; a null element or null HTML does nothing.
            throw new IllegalArgumentException("Can not set inner HTML of a leaf");
        } else if ((tag == null) || (html == null)) {
            // Nothing to do.
            return;
        }

        int oldCount = tag.getElementCount();
        int insertTag = tag.getStartOffset();

        // Parse the HTML
        parseHtmlAt(tag, insertTag, html, true, false);

        if (tag.getElementCount() > oldCount) {
            // Remove the replaced children
            removeChildElements(tag, tag.getElementCount() - oldCount, oldCount);
        }
    }

    @Override
    public void setOuterHTML(Element elem, String htmlText) throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        if ((elem == null) || (elem.getParentElement() == null) || (htmlText == null)) {
            // Nothing to do.
            return;
        }

        int startOffset = elem.getStartOffset();
        int endOffset = elem.getEndOffset();
        int currLength = getLength();
        // A branch always gets its replacement inserted after it, so the original stays first at
        // its index until removed.
        boolean insertAfter = !elem.isLeaf();

        // a leaf at the end of the document or of a line is inserted after as well
        if (!insertAfter && ((endOffset > currLength)
                || getText(endOffset - 1, 1).charAt(0) == '\n')) {

            insertAfter = true;
        }

        Element parentElement = elem.getParentElement();
        int oldCount = parentElement.getElementCount();

        parseHtmlAt(parentElement, startOffset, htmlText, insertAfter, false);

        int newLength = getLength();

        if (oldCount != parentElement.getElementCount()) {
            // The original element's start has moved by the length change; its index is found
            // there and that element is removed.
            int newStart = startOffset + newLength - currLength;
            int oldOffset = parentElement.getElementIndex(newStart);

            // re-enable updates so the old element can be removed
            updatesEnabled = true;

            removeChildElements(parentElement, oldOffset, 1);
        }
    }

    private void removeChildElements(Element elem, int offset, int length) {
        if (!canUpdate()) {
            return;
        }

        try {
            // HTMLDocument.removeElements is called by reflection; any failure is logged and the
            // elements stay in place.
            ClassLoaders.getMethod(HTMLDocument.class, "removeElements",
                new Class[]{Element.class, int.class, int.class}
            ).invoke(this, elem, offset, length);

        } catch (Exception ex) {
            LOG.error("Failed to remove elements.", ex);
        }
    }


    private void parseHtmlAt(
            Element elem,
            int offset,
            String htmlText,
            boolean insertAfter,
            boolean withinTag)
            throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        if ((elem == null) || (htmlText == null)) {
            // Nothing to do.
            return;
        }

        HTMLEditorKit.Parser parser = getParser();

        if (parser == null) {
            throw new IllegalStateException("No HTMLEditorKit.Parser");
        }

        ElementDepth elemDepth = new ElementDepth(this, elem, offset);

        // If the depth lookup finds no element, nothing is parsed and no error is raised.
        if (elemDepth.isFound()) {
            HTMLEditorKit.ParserCallback callback = createCallback(offset, elemDepth.getDepth(), elemDepth.getParentDepth(), null, true, insertAfter, withinTag);

            StringReader reader = new StringReader(htmlText);
            parser.parse(reader, callback, true);
            callback.flush();
        }
    }

    @Override
    public void insert(int offset, ElementSpec[] data) throws BadLocationException {
        if (!canUpdate()) {
            return;
        }

        notifyInsert(offset, data);

        super.insert(offset, data);
    }

    private void notifyInsert(int offset, ElementSpec[] data) {
        if (changeListener != null) {
            changeListener.insertElements(offset, data);
        }
    }

    public final void flushChanges() {
        if (changeListener != null) {
            changeListener.refresh();
        }
    }

    @Override
    public void create(ElementSpec[] data) {
        notifyInsert(0, data);
        super.create(data);
        // The identity applier leaves the buffer unchanged.
        bufferQueue.apply(buffer);
    }

    @Override
    public void insertAfterEnd(Element elem, String htmlText) throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        if ((elem == null) || (elem.getParentElement() == null)) {
            return;
        }

        Element parentElem = elem.getParentElement(); //element
        int end = elem.getEndOffset();

        // Inserting after a line's newline or past the document end would land on the next line,
        // so the offset steps back one.
        if ((end > getLength()) || (elem.isLeaf() && getText(end - 1, 1).charAt(0) == '\n')) {
            end--;
        }

        parseHtmlAt(parentElem, end, htmlText, false, true);
    }

    @Override
    public void insertAfterStart(Element elem, String htmlText) throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        super.insertAfterStart(elem, htmlText);
    }

    @Override
    public void insertBeforeEnd(Element elem, String htmlText) throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        super.insertBeforeEnd(elem, htmlText);
    }

    @Override
    public void insertBeforeStart(Element elem, String htmlText) throws BadLocationException, IOException {

        if (!canUpdate()) {
            return;
        }

        if (elem == null) {
            return;
        }

        Element parentElem = elem.getParentElement();
        int start = elem.getStartOffset();

        if (parentElem != null) {
            parseHtmlAt(parentElem, start, htmlText, false, true);
        }
    }

    @Override
    public void setCharacterAttributes(int offset, int length, AttributeSet attrSet, boolean replace) {
        if (!canUpdate()) {
            return;
        }

        super.setCharacterAttributes(offset, length, attrSet, replace);
    }

    @Override
    public void setParagraphAttributes(int offset, int length, AttributeSet attrSet, boolean replace) {
        if (!canUpdate()) {
            return;
        }

        super.setParagraphAttributes(offset, length, attrSet, replace);
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {

        if (canUpdate()) {
            // text typed directly after an HR goes into a new paragraph (or into the HR's own, if text may follow it there)
            Element element = getCharacterElement(offset - 1);
            boolean notParagraph = (element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.HR)
                    && element.getParentElement() != getParagraphElement(offset);

            if (notParagraph) {
                try {
                    // insert a paragraph after the HR
                    EditorDocument document = this;

                    Element paraElement = document.getParagraphElement(offset);
                    ElementDepth elemDepth = new ElementDepth(document, paraElement, offset);

                    int insertAfterDepth = elemDepth.getParentDepth();        // drop to a new <p/> element at parent level
                    int insertInsideDepth = elemDepth.getDepth();

                    // One end tag per level closes the rule's element, one start tag per parent
                    // level minus one is joined with the next, then a start tag and the content follow.
                    ElementSpec[] elementSpecTempArray = new ElementSpec[insertAfterDepth + insertInsideDepth + 1];

                    for (int i = 0; i < insertInsideDepth; i++) {
                        elementSpecTempArray[i] = new ElementSpec(null, ElementSpec.EndTagType);
                    }
                    int paragraphDirection = ElementSpec.JoinNextDirection;

                    int joinPreviousCount = addJoinNextSpecs(insertInsideDepth, insertAfterDepth, elementSpecTempArray);

                    AttributeSetImpl paraSet;

                    // A newline creates an explicit P that originates; other text opens a
                    // paragraph that joins the next element.
                    if ("\n".equals(str)) {
                        paraSet = new AttributeSetImpl();
                        paraSet.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
                        paragraphDirection = 1;
                    } else {
                        paraSet = null;
                    }

                    elementSpecTempArray[joinPreviousCount] = new ElementSpec(paraSet, ElementSpec.StartTagType);
                    elementSpecTempArray[joinPreviousCount++].setDirection((short) paragraphDirection);

                    elementSpecTempArray[joinPreviousCount] = new ElementSpec(a, ElementSpec.ContentType, str.toCharArray(), 0, str.length());

                    document.insert(offset, elementSpecTempArray);
                } catch (Exception ex) {
                    LOG.error("Failed to insert after a HR.", ex);
                }
            } else {
                super.insertString(offset, str, a);
            }
        }

        // Runs even when updates are disabled; a leaf whose name is the string "content" gets the
        // HTML.Tag.CONTENT constant so later tag comparisons by identity match.
        EditorDocument editorDocument = this;
        editorDocument.writeLock();
        try {

            MutableAttributeSet target =
                    (MutableAttributeSet) editorDocument.getCharacterElement(offset).getAttributes();

            Object abstractElementType = target.getAttribute(StyleConstants.NameAttribute);

            // Safely convert the "content" attribute in this element into an HTML.Tag.CONTENT
            if ((abstractElementType instanceof String) && (("content").equals(abstractElementType))) {
                target.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            }

        } finally {
            editorDocument.writeUnlock();
        }
    }

    @Override
    protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) {

        boolean isContent = (attr != null)
                && (attr.getAttribute(
                StyleConstants.NameAttribute) == HTML.Tag.CONTENT);

        int offset = chng.getOffset();
        int length = chng.getLength();

        Element paragraph = getParagraphElement(offset + length);
        // A newline inserted at a paragraph start is handled by the superclass.
        boolean atEnd = (offset + length == paragraph.getStartOffset());

        // A single newline in content is built by hand as content, end and a new start tag
        // carrying the paragraph's own attributes, so the new line keeps its formatting.
        if (!atEnd && isContent && isNewlineAt(offset, length)) {
            AttributeSet pattr = paragraph.getAttributes();

            ElementSpec[] spec = new ElementSpec[3];

            spec[0] = new ElementSpec(attr, ElementSpec.ContentType, 1);

            spec[1] = new ElementSpec(null, ElementSpec.EndTagType);

            spec[2] = new ElementSpec(pattr, ElementSpec.StartTagType);

            buffer.insert(offset, length, spec, chng);
        } else {
            super.insertUpdate(chng, attr);
        }
    }

    private boolean isNewlineAt(int offset, int length) {
        try {
            String newline = getText(offset, length);
            return "\n".equals(newline);
        } catch (BadLocationException ex) {
            LOG.debug("Unable to detect if newline was inserted", ex);
        }

        return false;
    }

    /**
     * Adds start tag specs with the join next direction.
     *
     * @param insertIndex index of the first spec
     * @param insertAfterDepth depth to insert join next specs
     * @param elementSpecArray array to insert the specs into
     * @return next index of the specs
     */
    private static int addJoinNextSpecs(int insertIndex, int insertAfterDepth, ElementSpec[] elementSpecArray) {

        // Writes insertAfterDepth - 1 join-next start tags after the caller's closing end tags.
        for (int i = 0; i < insertAfterDepth - 1; i++) {

            ElementSpec next = new ElementSpec(null, ElementSpec.StartTagType);

            next.setDirection(ElementSpec.JoinNextDirection);

            elementSpecArray[insertIndex++] = next;
        }

        return insertIndex;
    }

    /**
     * Removes content, treating a removal that ends at an HR specially: a single character removes the HR's
     * parent element, a longer removal only removes the text before the HR.
     *
     * @param offset the starting offset >= 0
     * @param length the number of characters to remove >= 0
     */
    @Override
    public void remove(int offset, int length) throws BadLocationException {

        if (!canUpdate()) {
            return;
        }

        // The element just after the range decides whether the removal touches a horizontal rule.
        Element element = getCharacterElement(offset + length);

        boolean ignore = (ElementUtils.getTag(element) == HTML.Tag.HR);

        if (ignore) {

            if (length == 1) {

                ignore = false;

                Element parent = element.getParentElement();
                removeElementSafely(parent);
            } else {

                // Removal stops one character before the rule; for example offset 4 with the rule
                // at 10 removes 5 characters.
                int diff = (element.getStartOffset() - offset) - 1;
                if (diff > 0) {

                    // we have an offset we can remove up to...
                    ignore = false;
                    super.remove(offset, diff);
                }
            }

            if (ignore) {
                LOG.debug("Ignoring remove at hr start.");
            }
        } else {

            super.remove(offset, length);
        }
    }

    /**
     * Notifies all listeners that have registered interest in notification on this event type. The view
     * listens to these events, and refreshes the view.
     *
     * @param s the style
     */
    @Override
    protected void styleChanged(Style s) {
        // Change events are only fired on the event dispatch thread; style changes from other
        // threads are not reported.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                writeLock();

                DefaultDocumentEvent changes = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
                changes.end();

                fireChangedUpdate(changes);
            } finally {
                writeUnlock();
            }
        }
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        // A stream URL becomes the base so relative links in the parsed HTML resolve against it.
        Object name = getProperty("stream");
        if (name instanceof URL) {
            setBase((URL) name);
        }
        return getReader(pos, 0, 0, null);
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        return createCallback(pos, popDepth, pushDepth, insertTag, (insertTag == HTML.Tag.CONTENT));
    }

    private HTMLEditorKit.ParserCallback createCallback(int pos, int popDepth, int pushDepth, HTML.Tag insertTag, boolean create) {
        return createCallback(pos, popDepth, pushDepth, insertTag, create, false, true);
    }

    private HTMLEditorKit.ParserCallback createCallback(
            int pos,
            int popDepth,
            int pushDepth,
            HTML.Tag insertTag,
            boolean create,
            boolean prop,
            boolean text) {

        ElementSpecRulesEngine rules = new ElementSpecRulesEngine(this, popDepth, pushDepth);

        return new HtmlReader(rules, this, pos, insertTag, create, text, prop);
    }

    public final boolean isEditableRange(int start, int end) {
        boolean result;

        // An empty range checks one offset; otherwise one check is made per character element,
        // starting at each element boundary.
        if (start == end) {
            result = ContentEditableChecker.isEditableAt(this, start);
        } else {
            result = true;

            while ((start <= end) && result) {

                if (start >= getLength()) {
                    break;
                }

                Element characterElement = getCharacterElement(start);

                result = ContentEditableChecker.isEditableAt(this, start);

                start = characterElement.getEndOffset();
            }
        }

        return result;
    }

    public static boolean selectionHasEmbed(EditorCaret caret) {
        List<Element> elements = caret.getRangeElements();
        return Lists.anyMatch(EmbedElements.embedPredicate, elements);
    }

    public final boolean isEmbedRange(int start, int end) {

        if (start == end) {
            return EmbedElements.hasEmbedAt(this, start);
        } else {
            boolean result = true;

            while ((start <= end) && result) {

                // A range that runs past the end of the document is never an embed range, while
                // isEditableRange just stops there.
                if (start >= getLength()) {
                    return false;
                }

                Element e = getCharacterElement(start);
                result = EmbedElements.hasEmbedAt(this, start);
                start = e.getEndOffset();
            }

            return result;
        }
    }

    @Override
    public URL getBase() {

        URL result = super.getBase();

        // The controller's base URL is used only when the document has none of its own.
        if ((result == null) && (editContext != null)) {
            result = editContext.getBaseUrl();
        }

        return result;
    }

    public final void removeElementRange(
            Element[] parentElements,
            int startOffset,
            int endOffset) throws BadLocationException {

        // nothing to do.
        if (parentElements.length == 0) {
            return;
        }

        if (canUpdate()) {
            writeLock();
            try {
                DefaultDocumentEvent event = new DefaultDocumentEvent(
                        startOffset, endOffset - startOffset,
                        DocumentEvent.EventType.REMOVE);

                Element parentElem = parentElements[0].getParentElement();
                int startIndex = ElementUtils.getIndexInParent(parentElements[0]);
                // endIndex is a count of children, not an end index.
                int endIndex = parentElements.length;

                boolean joinNext = removeChildRange(event, parentElem, startIndex, endIndex);
                // With no element left over the implicit final newline, the newline before the range
                // is removed instead and its leaf is remade over the final newline.
                if (getDefaultRootElement().getEndOffset() <= getLength()) {
                    Element[] leaf = {getCharacterElement(--startOffset)};
                    Element paragraph = leaf[0].getParentElement();
                    Element[] added = {createLeafElement(paragraph, leaf[0].getAttributes(), getLength(), getLength() + 1)};
                    ((AbstractDocument.BranchElement) paragraph).replace(paragraph.getElementCount() - 1, 1, added);
                    event.addEdit(new ElementEdit(paragraph, paragraph.getElementCount() - 1, leaf, added));
                }

                int textRemoveLength = endOffset - startOffset;

                // The removed text is clipped to the document length, which is the implicit final
                // newline.
                if (endOffset > getLength()) {
                    textRemoveLength = getLength() - startOffset;
                }

                UndoableEdit edit = getContent().remove(startOffset, textRemoveLength);

                if (edit != null) {
                    event.addEdit(edit);
                }

                // When the removal joined the following content, an empty implied paragraph is
                // parsed in so the caret has a place to sit.
                if (joinNext) {
                    ElementDepth elemDepth = new ElementDepth(this, parentElem, startOffset);

                    HTMLEditorKit.ParserCallback callback = createCallback(
                            startOffset,
                            elemDepth.getDepth(),
                            elemDepth.getParentDepth(),
                            HTML.Tag.IMPLIED,
                            false,
                            true,
                            false
                    );

                    callback.handleStartTag(HTML.Tag.IMPLIED, new AttributeSetImpl(), 0);
                    callback.handleEndTag(HTML.Tag.IMPLIED, 0);
                    callback.flush();
                }

                // The element edits are in the event before it ends and is fired, so listeners and
                // undo see the full change.
                postRemoveUpdate(event);
                event.end();

                fireRemoveUpdate(event);
                fireUndoableEditUpdate(new UndoableEditEvent(this, event));

            } finally {
                writeUnlock();
            }
        }
    }

    public final void removeElementSafely(Element elem) {
        try {
            // An element running to the document end is removed with removeElement, except lists
            // and tables nested in an ancestor of the tag set, which use the range removal.
            if (elem.getEndOffset() > getLength()) {
                Element parentElemById = elem;
                boolean nestedUpdateOperation =
                        (ElementUtils.isListElement(elem) || ElementUtils.isTable(parentElemById))
                                && (ElementUtils.findAncestorInTagSet(parentElemById.getParentElement()) != null);

                if (!nestedUpdateOperation) {
                    removeElement(elem);
                    return;
                }
            }

            Element[] elems = new Element[1];
            elems[0] = elem;

            removeElementRange(elems, elem.getStartOffset(), elem.getEndOffset());

        } catch (BadLocationException ex) {
            LOG.debug("Unable to remove element", ex);
            // A bad location becomes an unchecked exception because this method does not declare
            // it.
            throw new IllegalStateException(ex);
        }
    }

    // returns if the removal joins the following content
    private boolean removeChildRange(
            DefaultDocumentEvent event,
            Element parentElement,
            int startIndex,
            int endIndex) {

        Element[] newChildElements;

        boolean elementsJoined;

        while (true) {
            elementsJoined = false;
            if (!canUpdate()) {
                return elementsJoined;
            }

            // Requires endIndex children starting at startIndex; otherwise an
            // IndexOutOfBoundsException is thrown.
            if ((startIndex < 0) || (startIndex >= parentElement.getElementCount())
                    || (startIndex + endIndex > parentElement.getElementCount())) {
                throw new IndexOutOfBoundsException("Invalid range to remove from element: " + parentElement + " Offset: " + startIndex + " Length: " + endIndex);
            }

            int elementsRemaining = parentElement.getElementCount() - endIndex;

            // Removing every child of a parent at the end of the document, or of a table row,
            // cannot leave it empty, so a placeholder is built or the parent itself is removed.
            if (elementsRemaining == 0) {
                if (parentElement.getEndOffset() >= getLength() || ElementUtils.getTag(parentElement) == HTML.Tag.TR) {
                    HTML.Tag tag = ElementUtils.getTag(parentElement);

                    // A paragraph keeps one content leaf covering the single character before its
                    // first leaf.
                    if (ElementUtils.isParagraphTag(tag)) {

                        // leave a single content element for this paragraph
                        Element firstContentElement = parentElement.getElement(0);

                        newChildElements = new Element[1];
                        newChildElements[0] = createLeafElement(
                                parentElement,
                                firstContentElement.getAttributes(),
                                firstContentElement.getStartOffset() - 1,
                                firstContentElement.getStartOffset()
                        );
                        break;
                    }

                    if (ElementUtils.isBlockContainerTag(tag)) {

                        // A block that ends exactly at the document length is emptied and the
                        // removal is reported as joining the following content.
                        if (parentElement.getEndOffset() == getLength()) {
                            newChildElements = new Element[0];
                            elementsJoined = true;
                            break;
                        }

                        // leave a paragraph holding a single content element for this block element
                        MutableAttributeSet paragraphAttr = new AttributeSetImpl();
                        HTML.Tag paragraphTag = HTML.Tag.IMPLIED;
                        // The body gets a real P; other blocks get an implied paragraph.
                        if (tag == HTML.Tag.BODY) {
                            paragraphTag = HTML.Tag.P;
                        }
                        paragraphAttr.addAttribute(AttributeSet.NameAttribute, paragraphTag);
                        AbstractDocument.BranchElement p = (AbstractDocument.BranchElement) createBranchElement(parentElement,
                                paragraphAttr);

                        AttributeSetImpl contentAttr = new AttributeSetImpl();
                        contentAttr.addAttribute(AttributeSet.NameAttribute, HTML.Tag.CONTENT);

                        // add our content element to the paragraph
                        Element[] elems = new Element[1];
                        elems[0] = createLeafElement(
                                p,
                                contentAttr,
                                parentElement.getEndOffset() - 1,
                                parentElement.getEndOffset()
                        );

                        p.replace(0, 0, elems);

                        newChildElements = new Element[1];
                        newChildElements[0] = p;
                        break;
                    }

                    // remove the emptied parent from its own parent instead
                    Element grandParent = parentElement.getParentElement();
                    int indexInParent = ElementUtils.getIndexInParent(parentElement);
                    endIndex = 1;
                    startIndex = indexInParent;
                    parentElement = grandParent;
                    // Climbs one level and removes the emptied parent from its own parent instead.
                    continue;
                }
                // Removing every child of a parent elsewhere in the document joins the following
                // content.
                elementsJoined = true;
            }
            newChildElements = new Element[0];
            break;
        }

        Element[] removedChildren = new Element[endIndex];
        for (int i = 0; i < removedChildren.length; i++) {
            int index = startIndex + i;
            removedChildren[i] = parentElement.getElement(index);
        }

        int insertIndex = startIndex;
        // A join shifts the recorded edit index by one past the removed range.
        if (elementsJoined) {
            insertIndex++;
        }

        ElementEdit edit = new ElementEdit(
                parentElement,
                insertIndex,
                removedChildren,
                newChildElements
        );

        event.addEdit(edit);

        ((AbstractDocument.BranchElement) parentElement).replace(startIndex, removedChildren.length, newChildElements);

        return elementsJoined;
    }

    /**
     * Removes the last child of the specified element's parent at the end of the document, leaving an empty
     * paragraph or content element behind so the document remains editable.
     *
     * @param element the element to remove
     */
    public final void removeElement(final Element element) {
        if (canUpdate()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Removing element from end of document: " + element);
            }

            // DefaultStyledDocument.removeElement throws no checked exception, so a failed
            // removal is logged here.
            try {
            callLocked(new ThrowingThunk<BadLocationException>() {
                @Override
                public final void run() throws BadLocationException {
                    EditorDocument document = EditorDocument.this;

                    Element parent = element.getParentElement();

                    if (parent != null) {

                        // Only the parent's last child is handled, whichever child was passed in.
                        Element lastLine = parent.getElement(parent.getElementCount() - 1);
                        Element root = document.getDefaultRootElement();
                        Element body = null;

                        // find the body element
                        for (int i = 0; i < root.getElementCount(); i++) {
                            if (ElementUtils.getTag(root.getElement(i)) == HTML.Tag.BODY) {
                                body = root.getElement(i);
                                break;
                            }
                        }

                        // A default root without BODY breaks the rest of this method.
                        assert body != null;

                        // the body only contains the line being removed
                        boolean containsSole = (body.getElementCount() == 1) && body.getElement(0) == lastLine;
                        // A body holding only this line cannot lose it, so its text is removed
                        // and, if the line is not the final paragraph, it is swapped for an empty
                        // P.
                        if (containsSole) {

                            boolean modifyBullet = lastLine != document.getParagraphElement(document.getLength());
                            // Removes everything but the line's closing newline.
                            int modLength = lastLine.getEndOffset() - 1 - lastLine.getStartOffset();

                            // remove the line content
                            document.remove(lastLine.getStartOffset(), modLength);

                            if (modifyBullet) {
                                // replace the line with an empty paragraph
                                DefaultDocumentEvent changes = document.new DefaultDocumentEvent(
                                        lastLine.getStartOffset(),
                                        lastLine.getEndOffset() - lastLine.getStartOffset(),
                                        DocumentEvent.EventType.CHANGE
                                );

                                int indexInParent = ElementUtils.getIndexInParent(lastLine);

                                AttributeSetImpl paragraphAttr = new AttributeSetImpl();
                                paragraphAttr.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
                                Element paragraph = document.createBranchElement(parent, paragraphAttr);

                                Element[] added = new Element[1];
                                added[0] = paragraph;

                                AttributeSetImpl contentAttr = new AttributeSetImpl();
                                contentAttr.addAttribute(AttributeSet.NameAttribute, HTML.Tag.CONTENT);

                                Element[] content = {document.createLeafElement(
                                        paragraph, contentAttr,
                                        document.getLength(),
                                        document.getLength() + 1
                                )};

                                ((AbstractDocument.BranchElement) paragraph).replace(0, 0, content);
                                changes.addEdit(new ElementEdit(parent, indexInParent, new Element[]{lastLine}, added));
                                ((AbstractDocument.BranchElement) parent).replace(indexInParent, 1, added);

                                document.fireChangedUpdate(changes);
                                document.fireUndoableEditUpdate(new UndoableEditEvent(document, changes));
                            }
                            return;
                        }

                        DefaultDocumentEvent endEvent = document.new DefaultDocumentEvent(
                                lastLine.getStartOffset(),
                                lastLine.getEndOffset() - lastLine.getStartOffset(),
                                DocumentEvent.EventType.CHANGE
                        );

                        // Otherwise the last child is unlinked, and a content leaf is appended to
                        // the new final paragraph so the document keeps an editable end.
                        removeChildAt(parent, endEvent, parent.getElementCount() - 1);

                        // add a content element to the last paragraph
                        Element paragraph = document.getParagraphElement(document.getLength() - 1);

                        AttributeSetImpl contentAttr = new AttributeSetImpl();
                        contentAttr.addAttribute(AttributeSet.NameAttribute, HTML.Tag.CONTENT);

                        Element contentElement = document.createLeafElement(
                                paragraph, contentAttr,
                                document.getLength(),
                                document.getLength() + 1
                        );

                        Element[] added = {contentElement};
                        int indexInParent = paragraph.getElementCount();
                        ((AbstractDocument.BranchElement) paragraph).replace(indexInParent, 0, added);
                        endEvent.addEdit(new ElementEdit(paragraph, indexInParent, new Element[0], added));

                        document.fireChangedUpdate(endEvent);
                        document.fireUndoableEditUpdate(new UndoableEditEvent(document, endEvent));

                        // Finally removes the line's text, starting one character before it so the
                        // preceding newline goes as well.
                        document.replace(lastLine.getStartOffset() - 1,
                                lastLine.getEndOffset() - lastLine.getStartOffset(),
                                "", new AttributeSetImpl()
                        );
                    }
                }
            });
            } catch (BadLocationException e) {
                LOG.error("Failed to remove element.", e);
            }
        }
    }

    /**
     * Remove the last BODY tag from the document when the document ends with two BODY elements.
     *
     * @throws BadLocationException if the removal fails
     */
    public final void removeLastBody() throws BadLocationException {

        Element root = getDefaultRootElement();
        // Needs at least two root children to compare the last pair.
        if (root.getElementCount() < 2) {
            return;
        }
        Element lastElement = root.getElement(root.getElementCount() - 1);
        Element previousElement = root.getElement(root.getElementCount() - 2);

        if (ElementUtils.getTag(lastElement) == HTML.Tag.BODY &&
                ElementUtils.getTag(previousElement) == HTML.Tag.BODY) {
            removeElement(lastElement);
        }
    }

    private static void removeChildAt(Element parent, DefaultDocumentEvent changes, int index) {
        // Build a two element array, one of the removed Elements,
        // the other of the new Elements.
        Element[] elements = new Element[1];
        elements[0] = parent.getElement(index);
        Element[] nElements = new Element[0];

        ((AbstractDocument.BranchElement) parent).replace(index, 1, nElements);
        changes.addEdit(new ElementEdit(parent, index, elements, nElements));
    }

    public final void setChangeListener(ElementInsertListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * @param position Document offset at which the depth is computed
     * @return number of levels from given (<code>position</code>) back to BODY element.
     */
    public final int getParagraphDepth(int position) {
        Element element = ElementUtils.getBodyElement(this);
        Element paragraphElement = getParagraphElement(position);
        int depth = 0;

        while (paragraphElement != element) {
            ++depth;
            paragraphElement = paragraphElement.getParentElement();
        }

        return depth;
    }

    /**
     * Merge upstream or downstream neighboring lists as if they were one list, continuing while the next sibling is
     * a list with equal attributes.
     *
     * @param upstream   previous (or {@code null}) list
     * @param downstream next (or {@code null}) list
     * @param atStart    at start
     */
    public final void mergeAdjacentLists(Element upstream, Element downstream, boolean atStart) throws BadLocationException {
        Element parent;
        while (true) {
            // The closure runs under the lock; the loop keeps merging while the next sibling is a
            // list with equal attributes.
            parent = ElementUtils.findEnclosingSpecialAncestor(runLocked(new ListMergeThunk(this, upstream, downstream, atStart)));

            if (parent == null) {
                break;
            }

            int mark = ElementUtils.getIndexInParent(parent);
            Element enclosing = parent.getParentElement();
            // Stops when the merged list has no following sibling.
            if (enclosing.getElementCount() <= mark + 1) {
                break;
            }

            Element neighbor = enclosing.getElement(mark + 1);
            if (!com.lorvoria.editlive.java2.editor.lists.ListActions.isListElement(neighbor) || !StyleUtil.attributesEqual(neighbor.getAttributes(), parent.getAttributes())) {
                break;
            }

            atStart = false;
            upstream = parent;
            downstream = neighbor;
        }
    }

    final boolean isBlankParagraph(Element paragraph) {
        // A blank paragraph has exactly one child and is not implied.
        if (paragraph.getElementCount() != 1 || ElementUtils.isImplied(paragraph)) {
            return false;
        }

        Element leaf = paragraph.getElement(0);
        int length = leaf.getEndOffset() - leaf.getStartOffset();
        // Holds an empty leaf or a single newline.
        if (length == 0) {
            return true;
        }

        if (length != 1) {
            return false;
        }

        try {
            String content = getText(leaf.getStartOffset(), 1);
            return "\n".equals(content);
        } catch (BadLocationException e) {
            LOG.debug("Error while merging paragraphs", e);
            return false;
        }
    }

    /**
     * Merge neighboring leaves. Elements must have same paragraph parent, be adjacent, and leaf.
     */
    public final void mergeLeaves(final Element first, final Element second) {

        if (!first.isLeaf() || !second.isLeaf()) {
            throw new IllegalArgumentException("Both elements must be leaf elements");
        } else if (first.getParentElement() != second.getParentElement()) {
            throw new IllegalArgumentException("Cannot merge between paragraphs");
        } else if (first.getEndOffset() != second.getStartOffset()) {
            throw new IllegalArgumentException("Character elements must be adjacent to merge");
        }

        // Runs as a batch so the merge happens even while updates are disabled.
        runBatch(new ThrowingThunk<RuntimeException>() {
            @Override
            public final void run() {
                EditorDocument document = EditorDocument.this;
                Element parent = first.getParentElement();
                int startIndex = ElementUtils.getIndexInParent(first);

                Element joined = ((EpaneElementBuffer) document.buffer).joinElements(
                    parent,
                    first,
                    second,
                    first.getEndOffset(),
                    second.getStartOffset()
                );

                Element[] newElements = {joined};
                Element[] oldElements = {first, second};

                ((AbstractDocument.BranchElement) parent).replace(startIndex, 2, newElements);

                AbstractDocument.ElementEdit edit = new AbstractDocument.ElementEdit(
                        parent, startIndex, oldElements, newElements
                );

                // The event uses the first element's end offset as both its offset and its length.
                DefaultDocumentEvent changes = document.new DefaultDocumentEvent(
                        first.getEndOffset(), first.getEndOffset(),
                        DocumentEvent.EventType.CHANGE
                );

                changes.addEdit(edit);
                document.fireChangedUpdate(changes);
            }
        });
    }

    final Element cloneElement(Element parent, Element element) {
        if (element.isLeaf()) {
            // Clones share the source element's attributes and offsets; branches are copied
            // recursively.
            return createLeafElement(
                    parent,
                    element.getAttributes(),
                    element.getStartOffset(),
                    element.getEndOffset()
            );
        } else {
            Element branch = createBranchElement(parent, element.getAttributes());
            int count = element.getElementCount();
            Element[] children = new Element[count];
            for (int i = 0; i < count; ++i) {
                children[i] = cloneElement(branch, element.getElement(i));
            }

            ((AbstractDocument.BranchElement) branch).replace(0, 0, children);
            return branch;
        }
    }

    /**
     * Sets the css style rule for the document stylesheet.
     *
     * @param tagName       The tag name to style
     * @param styleRuleBody The style rule to apply for the tag
     */
    public final void setStyleRule(String tagName, String styleRuleBody) {
        RuleSource ss = ((RuleSource) getStyleSheet());
        ss.addRuleWithDeclarations(tagName, styleRuleBody);
    }

    /**
     * Clones each child of element under parent; element itself is not cloned.
     */
    static Element[] cloneChildren(EditorDocument document, Element parent, Element element) {
        Element[] children = new Element[element.getElementCount()];
        for (int i = 0; i < element.getElementCount(); i++) {
            children[i] = document.cloneElement(parent, element.getElement(i));
        }
        return children;
    }

    static void removeChild(Element parent, AbstractDocument.DefaultDocumentEvent changes, int index) {
        removeChildAt(parent, changes, index);
    }

    public final class EpaneElementBuffer extends DefaultStyledDocument.ElementBuffer {

        public EpaneElementBuffer(Element root) {
            super(root);
            // Fields are set after super() because the superclass constructor runs before this
            // class's initialisers.
            document = EditorDocument.this;
            rootElement = root;
            pendingPaths = new ArrayList<ElementPath>();
            pathStack = new Stack<ElementPath>();
        }

        /** Returns the root element being represented. */
        @Override
        public final Element getRootElement() {
            return rootElement;
        }

        /**
         * Inserts new content at the given offset into the buffer.
         *
         * @param offset      the >= 0 offset to insert the content at
         * @param length      the >= 0 length of the inserted content
         * @param elementSpecs the content to insert
         * @param evt         the buffer change description to record into
         */
        @Override
        public final void insert(
            int offset,
            int length,
            ElementSpec[] elementSpecs,
            DefaultDocumentEvent evt) {

            // An insert of zero length changes no structure and records no edit.
            if (length == 0) {
                return;
            }

            // When the insertion ends by joining into a paragraph holding only a newline and the specs carry a
            // single piece of content, the last spec originates a new element instead.
            if (elementSpecs[elementSpecs.length - 1].getDirection() == ElementSpec.JoinNextDirection) {

                ElementSpec e = elementSpecs[elementSpecs.length - 1];
                Element paragraph = document.getParagraphElement(offset + length);

                boolean mergeAcceptable =
                      ((paragraph.getEndOffset() - paragraph.getStartOffset()) == 1)
                       && (paragraph.getElementCount() == 1)
                       && document.isNewlineAt(paragraph.getStartOffset(), 1);

                if (mergeAcceptable) {
                    boolean singleContent = true;
                    boolean first = false;
                    // does the list only contain one set of content?
                    for(ElementSpec spec : elementSpecs) {
                        if (spec.getType() == ElementSpec.ContentType) {
                            if (!first) {
                                first = true;
                            } else {
                                singleContent = false;
                                break;
                            }
                        }
                    }

                    if (singleContent) {
                        e.setDirection(ElementSpec.OriginateDirection);
                    }
                }
            }

            // Initialize the update state.
            resetState(offset, length);

            // Do the updates.
            insertUpdate(elementSpecs);

            // Recreate the portion of the hierarchy that was changed.
            flushPaths(evt);
        }

        /**
         * Removes some content from the buffer.
         *
         * @param offset the >= 0 offset to remove the content at
         * @param length the >= 0 length of the content to remove
         * @param evt    the buffer change description to record into
         */
        @Override
        public final void remove(int offset, int length, DefaultDocumentEvent evt) {

            // Initialize the update state.
            resetState(offset, length);

            // Do the updates.
            removeUpdate();

            // Recreate the portion of the hierarchy that was changed.
            flushPaths(evt);
        }

        /**
         * Updates element structure for a change in content that didn't add or remove any content. Might be a style
         * (character or paragraph) or formatting change.
         *
         * @param offset the >= 0 offset to insert the content at
         * @param length the >= 0 length of the inserted content
         * @param evt    the buffer change description to record into
         */
        @Override
        public final void change(
            int offset,
            int length,
            DefaultDocumentEvent evt) {

            // Initialize the update state.
            resetState(offset, length);

            // Do the updates.
            changeUpdate();

            // Recreate the portion of the hierarchy that was changed.
            flushPaths(evt);
        }

        /**
         * Creates the element changes for the inserted specs.
         */
        @Override
        protected final void insertUpdate(ElementSpec[] data) {
            // push the path to the insertion point
            Element element = rootElement;
            // Walks from the root down to the leaf at the insertion offset, pushing one path per
            // branch; a branch child is recorded at index + 1 so new siblings land after it, while
            // a leaf keeps its own index so it can be split in place.
            int index = element.getElementIndex(startOffset);
            while (!element.isLeaf()) {
                Element child = element.getElement(index);
                pushPath(element, child.isLeaf() ? index : index + 1, false);
                element = child;
                index = child.getElementIndex(startOffset);
            }

            paths = new ElementPath[pathStack.size()];
            pathStack.copyInto(paths);
            rootReached = false;
            hasPartialStart = false;

            int specIndex;
            // When the first spec is content it is folded into the leaf at the insertion point
            // here, so the general spec loop below starts at index 1; otherwise that leaf is only
            // split and the loop starts at 0.
            if (data[0].getType() == ElementSpec.ContentType) {
                // the first content joins or splits the leaf at the insertion point
                ElementSpec spec = data[0];
                ElementPath path = pathStack.peek();
                Element child = path.element.getElement(path.index);
                int end = startOffset + spec.getLength();
                boolean single = data.length == 1;

                switch (spec.getDirection()) {
                    case ElementSpec.JoinPreviousDirection:
                        // A join-previous run that stops inside the existing leaf extends that
                        // leaf up to the end of the new content; when it already reaches the leaf
                        // end, or is the only spec, nothing is rebuilt and the path index is
                        // advanced later through endPending.
                        if (child.getEndOffset() != end && !single) {
                            Element joined = document.createLeafElement(path.element, child.getAttributes(),
                                    child.getStartOffset(), end);
                            path.added.add(joined);
                            path.removed.add(child);
                            if (child.getEndOffset() == endOffset) {
                                endReached = true;
                                break;
                            }
                            hasPartialStart = true;
                            break;
                        }
                        endReached = true;
                        endPending = true;
                        break;
                    case ElementSpec.JoinNextDirection:
                        // At offset 0 there is no leading text to keep, so a join-next at the very
                        // start leaves the leaves untouched.
                        if (startOffset != 0) {
                            Element head = document.createLeafElement(path.element, child.getAttributes(),
                                    child.getStartOffset(), startOffset);
                            path.added.add(head);
                            Element next = path.element.getElement(path.index + 1);
                            // A lone join-next spec absorbs the whole following leaf; with more
                            // specs the tail only reaches the end of the inserted content.
                            Element tail = single
                                    ? document.createLeafElement(path.element, next.getAttributes(), startOffset,
                                    next.getEndOffset())
                                    : document.createLeafElement(path.element, next.getAttributes(), startOffset, end);
                            path.added.add(tail);
                            path.removed.add(child);
                            path.removed.add(next);
                        }
                        break;
                    default: {
                        if (child.getStartOffset() != startOffset) {
                            Element head = document.createLeafElement(path.element, child.getAttributes(),
                                    child.getStartOffset(), startOffset);
                            path.added.add(head);
                        }
                        path.removed.add(child);

                        // merge the attributes of the existing leaf with the inserted ones
                        AttributeSet existing = child.getAttributes();
                        AttributeSet inserted = spec.getAttributes();
                        AttributeSet merged;
                        // Content carrying the special tag replaces the existing attributes
                        // outright instead of being merged with them.
                        if (ElementUtils.getTagFromAttributes(inserted) == specialTag) {
                            merged = inserted;
                        } else {
                            int specLength = spec.getLength();
                            HTML.Tag existingTag = ElementUtils.getTagFromAttributes(existing);
                            HTML.Tag insertedTag = ElementUtils.getTagFromAttributes(inserted);
                            // Inheriting the existing leaf's attributes is refused for links, for
                            // a single-character content insert, next to images and objects, for
                            // form controls and control tags, and beside atomic change tags, so
                            // such markup does not spread into typed text.
                            boolean inherit = !inserted.isDefined(HTML.Tag.A)
                                    && (specLength != 1 || insertedTag != HTML.Tag.CONTENT)
                                    && existingTag != HTML.Tag.IMG && existingTag != HTML.Tag.OBJECT
                                    && insertedTag != HTML.Tag.INPUT && insertedTag != HTML.Tag.TEXTAREA
                                    && insertedTag != HTML.Tag.SELECT && insertedTag != ExtraHtmlTag.button
                                    && !(existingTag instanceof ExtraHtmlTag && ((ExtraHtmlTag) existingTag).isVoid());
                            // The inserted attributes are the overrides, so the inserted span
                            // values take precedence when both sides carry SPAN attributes too.
                            merged = inserted.getAttribute(HTML.Tag.SPAN) != null
                                    && existing.getAttribute(HTML.Tag.SPAN) != null && inherit
                                    ? AttributeSetMerger.merge(existing, inserted, inherit)
                                    : AttributeSetMerger.merge(existing, inserted, inherit);
                        }

                        MutableAttributeSet leafAttributes = AttributeCopier.copy(merged);
                        // A BR inserted directly before the end of a linked leaf does not keep the
                        // link.
                        if (ElementUtils.getTagFromAttributes(spec.getAttributes()) == HTML.Tag.BR && leafAttributes.isDefined(HTML.Tag.A)
                                && child.getEndOffset() == startOffset + 1) {
                            leafAttributes.removeAttribute(HTML.Tag.A);
                        }
                        Element leaf = document.createLeafElement(path.element, leafAttributes, startOffset, end);
                        path.added.add(leaf);
                        if (child.getEndOffset() == endOffset) {
                            endReached = true;
                            break;
                        }
                        hasPartialStart = true;
                        break;
                    }
                }
                // pendingAdds is the offset where the next leaf starts; for example inserting 5
                // characters at offset 10 moves it from 10 to 15.
                pendingAdds += data[0].getLength();
                specIndex = 1;
            } else {
                // split the leaf at the insertion point
                ElementPath path = pathStack.peek();
                Element child = path.element.getElement(path.index);
                if (startOffset != 0) {
                    Element head = document.createLeafElement(path.element, child.getAttributes(),
                            child.getStartOffset(), startOffset);
                    path.added.add(head);
                }
                path.removed.add(child);
                if (child.getEndOffset() == endOffset) {
                    endReached = true;
                } else {
                    hasPartialStart = true;
                }
                specIndex = 0;
            }

            int count = data.length;
            for (; specIndex < count; specIndex++) {
                ElementSpec spec = data[specIndex];
                // An end tag can empty the stack before every spec is consumed; the leftover specs
                // are logged and dropped instead of failing on an empty stack.
                if (pathStack.isEmpty()) {
                    LOG.debug("Attempted to insert an empty path, discarding");
                } else {
                    ElementPath path = pathStack.peek();
                    AttributeSet attributes = spec.getAttributes();
                    switch (spec.getType()) {
                        case ElementSpec.StartTagType:
                            switch (spec.getDirection()) {
                                case ElementSpec.JoinNextDirection: {
                                    Element child = path.element.getElement(path.index);
                                    if (attributes != null) {
                                        document.setElementAttributes(child, AttributeCopier.copy(attributes),
                                                Collections.emptyList());
                                    }
                                    // A join-next start tag needs a branch to descend into, so a
                                    // leaf at the current index is skipped in favour of its next
                                    // sibling, and a leaf with no next sibling is an error.
                                    if (child.isLeaf()) {
                                        if (path.index + 1 >= path.element.getElementCount()) {
                                            throw new RuntimeException("Join next to leaf");
                                        }
                                        child = path.element.getElement(path.index + 1);
                                    }
                                    pushPath(child, 0, true);
                                    continue;
                                }
                                case ElementSpec.JoinFractureDirection:
                                    // A fracture rebuilds the elements after the insertion point
                                    // once, via popPath(int); rootReached stops that from running
                                    // again at the end.
                                    if (!rootReached) {
                                        popPath(pathStack.size() - 1);
                                    }
                                    if (path.isNewParent) {
                                        pushPath(path.element.getElement(0), 0, true);
                                        continue;
                                    }
                                    pushPath(pendingElement, 0, true);
                                    continue;
                                default: {
                                    Element branch = document.createBranchElement(path.element, attributes);
                                    path.added.add(branch);
                                    pushPath(branch, 0, false);
                                    continue;
                                }
                            }
                        case ElementSpec.EndTagType:
                            popPath();
                            break;
                        case ElementSpec.ContentType: {
                            int specLength = spec.getLength();
                            if (spec.getDirection() == ElementSpec.JoinNextDirection) {
                                if (path.isNewParent) {
                                    Element child = path.element.getElement(0);
                                    Element joined = document.createLeafElement(path.element, child.getAttributes(),
                                            pendingAdds, child.getEndOffset());
                                    path.added.add(joined);
                                    path.removed.add(child);
                                } else {
                                    Element child = null;
                                    // Only the deepest recorded path joins the leaf after its
                                    // index; a shallower path that matches the current one joins
                                    // the element at its own index.
                                    if (paths != null) {
                                        for (int i = paths.length - 1; i >= 0; i--) {
                                            if (paths[i] == path) {
                                                if (i != paths.length - 1) {
                                                    child = path.element.getElement(path.index);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    if (child == null) {
                                        child = path.element.getElement(path.index + 1);
                                    }
                                    Element joined = document.createLeafElement(path.element, child.getAttributes(),
                                            pendingAdds, child.getEndOffset());
                                    path.added.add(joined);
                                    path.removed.add(child);
                                }
                            } else {
                                Element leaf = document.createLeafElement(path.element, attributes, pendingAdds,
                                        pendingAdds + specLength);
                                path.added.add(leaf);
                            }
                            pendingAdds += specLength;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            // Runs the fracture pass if no spec triggered it, with -1 meaning no path is forced to
            // count as changed.
            if (!rootReached) {
                popPath(-1);
            }

            while (!pathStack.isEmpty()) {
                // Any paths left on the stack are popped so that changed ones are queued for
                // flushPaths.
                popPath();
            }

            // Finishes the join-previous case above, where the existing leaf was kept and the
            // insertion point moves past it.
            if (endReached && endPending) {
                paths[paths.length - 1].index++;
            }

            for (int i = paths.length - 1; i >= 0; i--) {
                ElementPath path = paths[i];
                // The element built by the fracture pass is added to its container only now, once
                // every path has been collected.
                if (path.element == lastContainer) {
                    path.added.add(pendingElement);
                }
                // Paths already queued by popPath are not queued twice, which would apply the same
                // replace twice in flushPaths.
                if ((!path.added.isEmpty() || !path.removed.isEmpty()) && !pendingPaths.contains(path)) {
                    pendingPaths.add(path);
                }
            }

            // An insert at offset 0 that begins with end tags also removes the element just before
            // the deepest surviving path, one level above the closed tags.
            if (startOffset == 0 && lastContainer != null && data[0].getType() == ElementSpec.EndTagType) {
                int endTags;
                for (endTags = 0; endTags < data.length && data[endTags].getType() == ElementSpec.EndTagType; endTags++) {}
                ElementPath path = paths[paths.length - endTags - 1];
                path.removed.add(0, path.element.getElement(--path.index));
            }
        }

        /**
         * Creates the document events to represent a removal of content.
         */
        @Override
        protected final void removeUpdate() {
            // Removal is computed recursively from the root across the half-open range
            // [startOffset, startOffset + length).
            updateRange(rootElement, startOffset, startOffset + length);
        }

        /**
         * Creates the document events to represent a change in the style of the document content.
         */
        @Override
        protected final void changeUpdate() {

            // For a range that ends in a different leaf, the path is cleared and the end offset is
            // split on its own, with length 0.
            if (!updateRange(startOffset, length)) {

                // the range did not end inside the first split leaf, so split at its end as well
                while (!pathStack.isEmpty()) {
                    popPath();
                }
                updateRange(startOffset + length, 0);
            }

            // pop core path
            while (!pathStack.isEmpty()) {
                popPath();
            }
        }

        /**
         * Splits the leaves at the start and end of a range that begins inside a leaf.
         *
         * @param offset the >= 0 starting offset in the document
         * @param length the >= 0 length of the range
         * @return true if the range extends beyond the leaf it starts in
         */
        private boolean updateRange(int offset, int length) {

            boolean leafUpdate = false;

            Element element = rootElement;
            int index = element.getElementIndex(offset);
            while (!element.isLeaf()) {

                pushPath(element, index, false);

                element = element.getElement(index);
                index = element.getElementIndex(offset);
            }

            // get our current path.
            ElementPath path = pathStack.peek();
            Element leaf = path.element.getElement(path.index);

            // Only a range that starts strictly inside a leaf is split; a range starting on a
            // boundary changes nothing.
            if (leaf.getStartOffset() < offset && offset < leaf.getEndOffset()) {
                // we have started in an element.
                int firstIndex = path.index;
                int lastIndex = firstIndex;
                // A range reaching to the end of the paragraph, or of zero length, is only split
                // at its start.
                if (offset + length < path.element.getEndOffset() && length != 0) {

                    lastIndex = path.element.getElementIndex(offset + length);
                    // A range inside a single leaf gives three leaves; for example a leaf spanning
                    // 0..10 changed over 3..5 becomes 0..3, 3..5 and 5..10.
                    if (firstIndex == lastIndex) {

                        // our element is merely split into many pieces.
                        path.removed.add(leaf);

                        AttributeSet attributes = leaf.getAttributes();
                        int startOffset = leaf.getStartOffset();
                        Element head = document.createLeafElement(path.element, attributes, startOffset, offset);
                        path.added.add(head);

                        Element replace = document.createLeafElement(path.element, leaf.getAttributes(), offset, offset + length);
                        path.added.add(replace);

                        Element tail = document.createLeafElement(path.element, leaf.getAttributes(), offset + length, leaf.getEndOffset());
                        path.added.add(tail);

                        return true;
                    }

                    // a range ending exactly on an element start does not split that element
                    if (offset + length == path.element.getElement(lastIndex).getStartOffset()) {
                        lastIndex = firstIndex;
                    }
                    leafUpdate = true;
                }

                // break the first leaf at the start of the range
                pendingAdds = offset;
                Element head = path.element.getElement(firstIndex);
                path.removed.add(head);

                Element first = document.createLeafElement(path.element, head.getAttributes(), head.getStartOffset(), pendingAdds);
                path.added.add(first);

                Element second = document.createLeafElement(path.element, head.getAttributes(), pendingAdds, head.getEndOffset());
                path.added.add(second);

                // move through the other intersecting elements.
                for (int i = firstIndex + 1; i < lastIndex; i++) {
                    // Leaves fully inside the range are removed and added back unchanged, so the
                    // replace in flushPaths covers a contiguous run of children.
                    element = path.element.getElement(i);
                    path.removed.add(element);
                    path.added.add(element);
                }

                // break the last leaf at the end of the range
                if (firstIndex != lastIndex) {
                    element = path.element.getElement(lastIndex);
                    pendingAdds = offset + length;
                    path.removed.add(element);

                    Element endHead = document.createLeafElement(path.element, element.getAttributes(), element.getStartOffset(), pendingAdds);
                    path.added.add(endHead);

                    Element endTail = document.createLeafElement(path.element, element.getAttributes(), pendingAdds, element.getEndOffset());
                    path.added.add(endTail);
                }
            }

            return leafUpdate;
        }

        /**
         * Rebuilds the branch elements that have been changed and records the edits.
         *
         * @param evt the document event that holds the edits
         */
        private void flushPaths(DefaultDocumentEvent evt) {

            for (ElementPath path : pendingPaths) {

                // Each path replaces path.removed.size() children starting at path.index, so
                // removed elements must be contiguous and in document order.
                final Element[] removedArray = path.removed.toArray(new Element[path.removed.size()]);
                Element[] addedArray = path.added.toArray(new Element[path.added.size()]);

                int index = path.index;

                AbstractDocument.BranchElement branchElement = (AbstractDocument.BranchElement) path.element;
                branchElement.replace(index, removedArray.length, addedArray);

                AbstractDocument.ElementEdit edit = new AbstractDocument.ElementEdit(path.element, index, removedArray, addedArray);

                evt.addEdit(edit);
            }

            // Fresh collections are created so the next buffer operation never replays these
            // edits.
            pendingPaths = new ArrayList<ElementPath>();
            pathStack.removeAllElements();
        }

        /** Resets the state of the buffer. */
        private void resetState(int offset, int length) {
            startOffset = offset;
            this.length = length;
            endOffset = offset + length;
            pendingAdds = offset;

            pendingPaths = new ArrayList<ElementPath>();

            // A null check is needed because the super constructor can run resetState before this
            // class's fields are assigned.
            if (pathStack == null) {
                pathStack = new Stack<ElementPath>();
            } else {
                pathStack.removeAllElements();
            }

            lastContainer = null;
            pendingElement = null;
            endPending = false;
            endReached = false;
        }

        private void pushPath(Element element, int index, boolean isNewParent) {
            ElementPath path = new ElementPath(element, index, isNewParent);
            pathStack.push(path);
        }

        private void popPath() {
            ElementPath path = pathStack.pop();

            // an unchanged path drops an empty new branch from its parent's additions
            if (path.added.isEmpty() && path.removed.isEmpty()) {
                if (!pathStack.isEmpty()) {
                    Element removed = path.element;
                    if (removed.getElementCount() == 0) {
                        pathStack.peek().added.remove(removed);
                    }
                }
            } else {
                pendingPaths.add(path);
            }
        }

        /**
         * Creates the document events required to represent a removal to content under the given parent element.
         *
         * @param parent the element the remove occurred under
         * @param start  the >= 0 starting offset in the document
         * @param end    the >= 0 ending offset in the document
         * @return true if all the children of the parent are removed
         */
        private boolean updateRange(
            Element parent,
            int start,
            int end) {

            boolean leafUpdate = false;

            if (!parent.isLeaf()) {
                int index0 = parent.getElementIndex(start);
                int index1 = parent.getElementIndex(end);

                pushPath(parent, index0, false);

                ElementPath path = pathStack.peek();

                if (index0 == index1) {

                    // update falls within a single child element.
                    Element element = parent.getElement(index0);
                    // A child lying wholly inside the range, or emptied by the recursive call, is
                    // removed entirely.
                    if (start <= element.getStartOffset() && end >= element.getEndOffset()
                            || updateRange(element, start, end)) {

                        // the element is completely removed
                        path.removed.add(element);
                    }
                } else {

                    // The update spans two or more elements.
                    Element startChild = parent.getElement(index0);
                    Element endChild = parent.getElement(index1);
                    boolean endSplit = (end < parent.getEndOffset());
                    // When the range ends inside the parent and both end elements have matching
                    // structure, every child from index0 to index1 is replaced by one joined
                    // element.
                    if (endSplit && sameStructure(startChild, endChild)) {

                        // coalesce the elements
                        for (int i = index0; i <= index1; i++) {
                            Element element = parent.getElement(i);
                            path.removed.add(element);
                        }
                        startChild = joinElements(parent, startChild, endChild, start, end);
                        path.added.add(startChild);
                    } else {

                        // only delete the elements completely contained between the endpoints of the update.
                        int firstRemoved = index0 + 1;
                        int lastRemoved = index1 - 1;
                        // A first element starting exactly at the range start, or a leading first
                        // child lying fully inside the range, is removed entirely rather than
                        // trimmed.
                        if (startChild.getStartOffset() == start
                                || index0 == 0 && startChild.getStartOffset() > start && startChild.getEndOffset() <= end) {

                            firstRemoved = index0;
                            startChild = null;
                        }

                        // When the range reaches the parent's end the last element is removed
                        // whole; one starting exactly at the range end is kept untouched.
                        if (!endSplit) {

                            lastRemoved++;
                            endChild = null;
                        } else if (endChild.getStartOffset() == end) {

                            endChild = null;
                        }

                        if (firstRemoved <= lastRemoved) {
                            path.index = firstRemoved;
                        }
                        for (int i = firstRemoved; i <= lastRemoved; i++) {
                            Element element = parent.getElement(i);
                            path.removed.add(element);
                        }

                        // recurse to the previous index to include it in the path and collapse.
                        if (startChild != null && updateRange(startChild, start, end)) {

                            // Inserting at 0 keeps the removed list in document order so that the
                            // replace in flushPaths is contiguous.
                            path.removed.add(0, startChild);
                            path.index = index0;
                        }

                        // recurse to the next index to collapse it.
                        if (endChild != null && updateRange(endChild, start, end)) {
                            path.removed.add(endChild);
                        }
                    }
                }

                popPath();

                // Returns true when the net removal equals the child count, meaning the parent is
                // empty and the caller should remove it too.
                if (parent.getElementCount() == (path.removed.size() - path.added.size())) {

                    leafUpdate = true;
                }
            }

            return leafUpdate;
        }

        /**
         * Tells if structure of two elements is significantly similar for us to join them together.
         *
         * @return <code>true</code> if their structure is similar, otherwise <code>false</code>
         */
        private boolean sameStructure(Element e1, Element e2) {

            if ((e1 == null) || (e2 == null)) {
                return false;
            }

            boolean leaf = e1.isLeaf();
            if (leaf != e2.isLeaf()) {
                return false;
            }

            if (leaf) {
                AttributeSet attributes = e1.getAttributes();
                AttributeSet attributes1 = e2.getAttributes();

                return attributes.isEqual(attributes1);
            } else {
                String n1 = e1.getName();
                String n2 = e2.getName();

                // Paragraph and heading containers count as the same kind, so they may join even
                // though their names differ.
                if (!sameContainerName(n1, n2)) {
                    if (n1 == null ? n2 != null : !n1.equals(n2)) {
                        return false;
                    }
                }
            }

            return true;
        }


        private boolean sameContainerName(String name1, String name2) {
            return containerNames.contains(name1) && containerNames.contains(name2);
        }

        /**
         * Joins two elements in the same paragraph together. The elements need not be leaf elements in the paragraph,
         * but their structure must match. The arguments denote the range of the paragraph that both elements represent,
         * so their structure must match only across that range.
         *
         * @param parent  the parent of the joined element
         * @param fEdit   the first element to join
         * @param sEdit   the second element to join
         * @param start   the offset where the elements must be similar from
         * @param end     the offset where the elements must be similar to, to cause a join
         * @return the new element, the join of the two elements
         */
        final Element joinElements(
            Element parent,
            Element fEdit,
            Element sEdit,
            int start,
            int end) {

            Element joinedElement;

            if (fEdit.isLeaf() && sEdit.isLeaf()) {
                joinedElement = document.createLeafElement(
                        parent, fEdit.getAttributes(),
                        fEdit.getStartOffset(),
                        sEdit.getEndOffset());
            } else if (!fEdit.isLeaf() && !sEdit.isLeaf()) {

                MutableAttributeSet set;
                Element selectionElement = sEdit;
                Element firstEdit = fEdit;
                Element body = ElementUtils.getBodyElement(document);

                // Joining top-level blocks over the whole body, ignoring its final newline, always
                // produces a plain P.
                if (body.getElementCount() > 1
                        // selection from beginning of body
                        && start == body.getStartOffset()
                        // to the end of the body, ignoring its final newline
                        && end >= (body.getEndOffset() - 1)
                        && firstEdit.getParentElement() == body && selectionElement.getParentElement() == body) {
                    set = ElementUtils.createTagAttributes(HTML.Tag.P);
                } else {
                    // Attributes come from the first element when the range starts inside it,
                    // otherwise from the second.
                    Element source = start > firstEdit.getStartOffset() ? firstEdit : selectionElement;
                    set = AttributeCopier.copy(source.getAttributes());

                    // A whole, non-implied first block of a different tag and container kind,
                    // longer than one character, is renamed to P so it does not take the other
                    // block's tag.
                    boolean renameToParagraph = start <= firstEdit.getStartOffset()
                            && ElementUtils.getTag(firstEdit) != ElementUtils.getTag(selectionElement)
                            && !sameContainerName(firstEdit.getName(), selectionElement.getName())
                            && (firstEdit.getEndOffset() - firstEdit.getStartOffset()) != 1
                            && !ElementUtils.isImplied(source);

                    if (renameToParagraph) {
                        set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
                    }
                }

                joinedElement = document.createBranchElement(parent, set);

                int fc = fEdit.getElementIndex(start);
                int lc = sEdit.getElementIndex(end);

                Element firstChild;
                firstChild = fEdit.getElement(fc);
                // The first child is only kept when it begins before the range; a child starting
                // at the range start is fully removed.
                firstChild = (firstChild.getStartOffset() < start ? firstChild : null);
                Element lastChild = sEdit.getElement(lc);

                List<Element> elementList = new ArrayList<Element>();
                for (int i = 0; i < fc; i++) {
                    Element other = clone(joinedElement, fEdit.getElement(i));
                    elementList.add(other);
                }

                if (sameStructure(firstChild, lastChild)) {
                    Element element = joinElements(joinedElement, firstChild, lastChild, start, end);
                    elementList.add(element);
                } else {

                    if (firstChild != null) {
                        Element element = copyRange(joinedElement, firstChild, start, end);
                        elementList.add(element);
                    }

                    if (lastChild != null) {
                        Element element = copyRange(joinedElement, lastChild, start, end);
                        elementList.add(element);
                    }
                }

                int ec = sEdit.getElementCount();
                // The last child was already handled by the join or the copy, so cloning resumes
                // after it.
                int resumeIndex = lastChild != null ? (lc + 1) : lc;
                for (int i = resumeIndex; i < ec; i++) {
                    Element child = sEdit.getElement(i);
                    Element childCopy = clone(joinedElement, child);
                    elementList.add(childCopy);
                }

                Element[] oldElements = elementList.toArray(new Element[elementList.size()]);

                ((AbstractDocument.BranchElement) joinedElement).replace(0, 0, oldElements);
            } else {
                throw new RuntimeException("No support to join leaf element with non-leaf element");
            }

            return joinedElement;
        }

        @Override
        public final Element clone(Element target, Element element) {
            return document.cloneElement(target, element);
        }

        /**
         * Copies an element, leaving out the children that lie completely within the given range.
         */
        private Element copyRange(Element parent, Element element, int startOffset, int endOffset) {
            if (element.isLeaf()) {
                return document.createLeafElement(parent, element.getAttributes(),
                        element.getStartOffset(), element.getEndOffset());
            } else {
                Element b = document.createBranchElement(parent, element.getAttributes());
                int count = element.getElementCount();
                List<Element> children = new ArrayList<Element>(count);
                for (int i = 0; i < count; i++) {
                    Element child = element.getElement(i);

                    // Children lying wholly within the range are the removed content and are not
                    // copied.
                    if (child.getStartOffset() >= startOffset && child.getEndOffset() <= endOffset) {
                        // skip the whole element in the common case
                        continue;
                    } else {
                        children.add(copyRange(b, child, startOffset, endOffset));
                    }
                }

                Element[] childArray = children.toArray(new Element[children.size()]);
                ((AbstractDocument.BranchElement) b).replace(0, 0, childArray);
                return b;
            }
        }

        /**
         * Recreates the elements that follow the insertion point when the insertion fractures them.
         *
         * @param searchIndex the path index that must be treated as changed, or -1
         */
        private void popPath(int searchIndex) {

            int last = paths.length;
            boolean partialStart = hasPartialStart;

            ElementPath path = paths[last - 1];
            boolean nextNeeded = path.index + 1 < path.element.getElementCount();

            // With a partial start, every path down to the deepest is rebuilt; otherwise
            // firstUpdate is set once a changed path still has siblings after its index.
            int firstUpdate = partialStart ? last : -1;
            int firstIndex = last - 1;

            rootReached = true;
            int nextUpdate = -1;
            for (int currentPath = last - 2; currentPath >= 0; currentPath--) {
                path = paths[currentPath];

                if (!path.added.isEmpty() || currentPath == searchIndex) {
                    nextUpdate = currentPath;
                    if (!partialStart && nextNeeded) {
                        partialStart = true;
                        firstUpdate = firstIndex + 1;
                    }
                }

                // Tracks the deepest level with children after the insertion point, since only
                // those need to be moved under new elements.
                if (!nextNeeded && path.index < path.element.getElementCount()) {
                    nextNeeded = true;
                    firstIndex = currentPath;
                }
            }

            if (partialStart) {

                if (nextUpdate == -1) {
                    nextUpdate = last - 1;
                }

                ElementPath firstMatch = paths[nextUpdate];

                Element lastUpdate;
                Element headUpdate;

                // At the deepest path the element at the index itself is split; above it, the
                // element before the index is the one the new content went into.
                if (nextUpdate + 1 == last) {

                    lastUpdate = firstMatch.element.getElement(firstMatch.index);
                } else {

                    lastUpdate = firstMatch.element.getElement(firstMatch.index - 1);
                }

                // A leaf keeps only its text after the insertion end, for example a leaf spanning
                // 4..12 with endOffset 9 becomes 9..12.
                headUpdate = lastUpdate.isLeaf()
                        ? document.createLeafElement(firstMatch.element,
                        lastUpdate.getAttributes(),
                        Math.max(endOffset, lastUpdate.getStartOffset()),
                        lastUpdate.getEndOffset())

                        : document.createBranchElement(firstMatch.element,
                        lastUpdate.getAttributes());

                // remember the container and element to be added to it in insertUpdate.
                lastContainer = firstMatch.element;
                pendingElement = headUpdate;

                // Each step builds one nested level under headUpdate and moves the trailing
                // siblings of that path beneath it.
                while (++nextUpdate < firstUpdate) {

                    boolean lastInsert = nextUpdate + 1 == firstUpdate;
                    boolean replaceInsert = nextUpdate + 1 == last;

                    path = paths[nextUpdate];
                    Element element;
                    if (lastInsert) {

                        // The deepest level rebuilds its current element unless the insertion
                        // already reached that element's end.
                        if (!endReached && replaceInsert) {
                            element = path.element.getElement(path.index);
                        } else {
                            element = null;
                        }
                    } else {
                        element = path.element.getElement(path.index - 1);
                    }

                    if (element != null) {
                        lastUpdate = element.isLeaf()
                                ? document.createLeafElement(headUpdate, element.getAttributes(),
                                Math.max(endOffset, element.getStartOffset()),
                                element.getEndOffset())

                                : document.createBranchElement(headUpdate, element.getAttributes());
                    } else {

                        lastUpdate = null;
                    }

                    // move the remaining children of this path under the new element
                    int length = path.element.getElementCount() - path.index;
                    boolean inserted = false;
                    int index;

                    Element[] children;
                    if (lastUpdate == null) {
                        if (replaceInsert) {

                            // When the element at the index is replaced by the new head, moving
                            // children starts after it and the count drops by one.
                            index = path.index + 1;
                            length--;
                        } else {

                            index = path.index;
                        }

                        children = new Element[length];
                    } else {

                        if (lastInsert) {

                            index = path.index + 1;
                        } else {

                            index = path.index;
                            length++;
                        }

                        children = new Element[length];
                        children[0] = lastUpdate;
                        inserted = true;
                    }

                    for (int i = inserted ? 1 : 0; i < length; i++) {

                        Element child = path.element.getElement(index++);
                        children[i] = cloneTrimmed(headUpdate, child);
                        path.removed.add(child);
                    }

                    assert headUpdate != null;

                    ((AbstractDocument.BranchElement) headUpdate).replace(0, 0, children);
                    headUpdate = lastUpdate;
                }
            }
        }

        private Element cloneTrimmed(Element target, Element element) {

            if (element.isLeaf()) {

                // Clipping the start to endOffset keeps moved leaves from overlapping text that
                // the insertion has already placed.
                return document.createLeafElement(target,
                        element.getAttributes(),
                        Math.max(element.getStartOffset(), endOffset),
                        element.getEndOffset());
            } else {

                Element branchElement = document.createBranchElement(target, element.getAttributes());
                int count = element.getElementCount();
                Element[] children = new Element[count];
                for (int i = 0; i < count; i++) {
                    Element child = element.getElement(i);
                    children[i] = cloneTrimmed(branchElement, child);
                }

                ((AbstractDocument.BranchElement) branchElement).replace(0, 0, children);
                return branchElement;
            }
        }

        /** Element names that are treated as the same kind of container when joining. */
        private final List<String> containerNames = Arrays.asList("p", "p-implied", "h1", "h2", "h3", "h4", "h5", "h6");

        private Element rootElement;

        private transient ElementPath[] paths;
        private transient boolean rootReached;

        /** The set of ElementPath objects used by the algorithm. */
        private transient Stack<ElementPath> pathStack;

        /**
         * The set of paths that are fully resolved and need to be rebuilt. This
         * information is used by the flushPaths method to rebuild the hierarchy.
         */
        private transient List<ElementPath> pendingPaths;

        /**
         * Tracks the offset into the document where <code>length</code> units
         * are added/removed.
         */
        private transient int startOffset;

        /**
         * Tracks the number of units being added/removed to the document.
         */
        private transient int length;

        /**
         * Tracks the last offset in the document where a change is taking
         * place: <code>startOffset + length</code>.
         */
        private transient int endOffset;

        private transient Element lastContainer;
        private transient Element pendingElement;
        private transient boolean endPending;
        private transient boolean endReached;
        /** The offset at which the next content is added. */
        private transient int pendingAdds;

        private transient boolean hasPartialStart;

        private EditorDocument document;

        final class ElementPath {

            ElementPath(Element element, int index, boolean isNewParent) {
                this.element = element;
                this.index = index;
                this.isNewParent = isNewParent;
                added = new ArrayList<Element>();
                removed = new ArrayList<Element>();
            }

            /** The element that we have reached. */
            final Element element;

            /**
             * The index into the element from the last call to <code>pushPath</code>. This
             * prevents searching for the index.
             */
            int index;

            /** The set of elements that were added to this element. */
            final ArrayList<Element> added;

            /** The set of elements that were removed from this element. */
            final ArrayList<Element> removed;

            /**
             * Whether or not this path was pushed for joining into an existing element.
             */
            final boolean isNewParent;

            @Override
            public final String toString() {
                StringBuilder result = new StringBuilder("added: ");
                result.append(added);
                result.append("\nremoved: ");
                result.append(removed);
                result.append('\n');
                return result.toString();
            }
        }
    }

    /**
     * Inserted content carrying this tag replaces the existing leaf's attributes rather than
     * merging with them.
     */
    private static final HTML.Tag specialTag = ExtraHtmlTag.elMath;
}
