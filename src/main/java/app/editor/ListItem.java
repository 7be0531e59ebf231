/*
 * Represents one item of a list being rebuilt: a document range from a start element to an end
 * element, plus a nesting depth and two attribute sets. The depth decides which tag the item
 * becomes, so getTag, buildAttributes and needsWrapper all change as incrementDepth and
 * decrementDepth run. attributeSet holds list-level attributes, which setListTag and
 * setListAttributes edit and hasAttributes compares. attributes is a copy of the item's own
 * element attributes. toHtml renders the range as HTML, or returns text set earlier, and items
 * compare and sort by start offset.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class ListItem implements Comparable {
    private final Element startElement;
    private final Element endElement;
    /**
     * Copy of the attributes passed to the constructor, or null when none were given; getTag and
     * needsWrapper read its name attribute.
     */
    private MutableAttributeSet attributes;
    /**
     * List-level attributes such as list-style-type and start.
     */
    private MutableAttributeSet attributeSet;
    /**
     * Nesting level, starting at one; zero means the item sits outside any list, and
     * decrementDepth stops at zero.
     */
    private int depth = 1;
    /**
     * Tag read from the list set's name attribute; it stays null when the constructor gets no set.
     */
    private HTML.Tag tag;
    private boolean flagged;
    private boolean closed;
    /**
     * -1 marks an unset offset, and the getters then fall back to the element's current offset.
     */
    private int startOffset = -1;
    private int endOffset = -1;
    /**
     * Nesting depth of the start element in its document, or -1 when there are no elements or no
     * document.
     */
    private int docIndex = -1;
    /**
     * When non-null, toHtml returns this text instead of rendering the range.
     */
    private String text;

    public ListItem(
            final Element startElement,
            final Element endElement,
            final MutableAttributeSet set,
            final AttributeSet attributes) {
        this.startElement = startElement;
        this.endElement = endElement;
        // Offsets are captured as plain numbers here, so later edits that shift the elements do
        // not move this item's range.
        if ((startElement != null) && (endElement != null)) {
            this.startOffset = this.startElement.getStartOffset();
            this.endOffset = this.endElement.getEndOffset();
            if (startElement.getDocument() != null) {
                this.docIndex = ElementUtils.getNestingDepth(startElement);
            }
        }

        // A null set still yields an empty list set, so later calls can add to attributeSet; tag
        // then stays null.
        if (set == null) {
            this.attributeSet = new AttributeSetImpl();
        } else {
            this.attributeSet = set;
            this.tag = (HTML.Tag) set.getAttribute(AttributeSet.NameAttribute);
        }

        if (attributes != null) {
            this.attributes = StyleUtil.copyAttributes(attributes);
        }
    }

    public void incrementDepth() {
        depth++;
    }

    public void decrementDepth() {
        if (depth > 0) {
            depth--;
        }
    }

    /**
     * Derives the tag the item should be written as. Without copied attributes it is P at depth
     * zero or below, and null otherwise. With them, any positive depth gives LI. At depth zero an
     * LI or IMPLIED name becomes P, or null for a lone HR element, and any other name is kept. For
     * example, depth 0 with LI gives P, and depth 2 with P gives LI.
     */
    @SuppressWarnings({"PMD.OnlyOneReturn"})
    public HTML.Tag getTag() {
        if (this.attributes == null) {
            if (depth <= 0) {
                return HTML.Tag.P;
            } else {
                return null;
            }
        }

        HTML.Tag tag = (HTML.Tag) this.attributes.getAttribute(AttributeSet.NameAttribute);
        if ((depth <= 0) && ((tag == HTML.Tag.LI) || (tag == HTML.Tag.IMPLIED))) {
            if (isHrElement()) {
                return null;
            }

            // No list depth left, so the item falls back to a paragraph
            tag = HTML.Tag.P;
        } else if (depth > 0) {
            tag = HTML.Tag.LI;
        }

        return tag;
    }

    /**
     * True only when the item covers exactly one element and that element's name is HR.
     */
    boolean isHrElement() {
        if ((this.startElement == this.endElement) && (this.startElement != null)) {
            final AttributeSet attrs = this.startElement.getAttributes();
            final Object tag = attrs.getAttribute(AttributeSet.NameAttribute);
            return tag == HTML.Tag.HR;
        }
        return false;
    }

    /**
     * Only an item covering a single element can count, and IMPLIED is rejected even when isBlock
     * reports true.
     */
    @SuppressWarnings({"PMD.BooleanGetMethodName"})
    boolean isBlockElement() {
        if ((this.startElement == this.endElement) && (this.startElement != null)) {
            final HTML.Tag tag = ElementUtils.getTag(this.startElement);
            return tag.isBlock() && (tag != HTML.Tag.IMPLIED);
        }
        return false;
    }

    /**
     * Copies the element attributes and sets the name to getTag's result, using P when getTag
     * gives null, so the result always names a tag.
     */
    AttributeSet buildAttributes() {
        final MutableAttributeSet targetAttrs = AttributeCopier.copyOf(this.attributes);
        HTML.Tag tag = getTag();
        if (tag == null) {
            tag = HTML.Tag.P;
        }
        targetAttrs.addAttribute(AttributeSet.NameAttribute, tag);
        return targetAttrs;
    }

    public int getDepth() {
        return depth;
    }

    void setText(final String text) {
        this.text = text;
    }

    /**
     * Renders the item's range. Text set through setText wins. Otherwise the range is written out
     * with the document's writer, the body is cut out using the parent's ancestor names, and the
     * opening or closing tags of elements that the range covers only in part are removed. Without
     * both elements the result is empty.
     */
    String toHtml() throws BadLocationException, IOException {
        if (this.text != null) {
            return this.text;
        }

        if ((this.startElement != null) && (this.endElement != null)) {
            final HTMLDocument doc = (HTMLDocument) this.startElement.getDocument();
            final Element parent = this.startElement.getParentElement();
            final int docStart = this.getStartOffset();
            final int docEnd = this.getEndOffset();
            final StringWriter stringWriter = new StringWriter();
            final EditLiveWriter editWriter =
                    EditLiveWriter.create(stringWriter, doc, docStart, docEnd - docStart, null, Maybe.<Integer>empty());
            editWriter.write();
            String htmlOutput = stringWriter.toString();

            // When needsWrapper holds, the parent's own name is put at the front of the names that
            // extractBody receives.
            final List<String> tagNames = EditLiveWriter.ancestorNames(parent);
            if (needsWrapper()) {
                tagNames.add(0, parent.getName());
            }
            htmlOutput = EditLiveWriter.extractBody(htmlOutput, tagNames);

            // Get rid of tags if offsets are within the nested text
            if (this.startOffset != -1) {
                final List<HTML.Tag> items = new ArrayList<HTML.Tag>();
                final int start = this.getStartOffset();
                Element e = this.startElement;

                // if the element ends before our offset, move on to the next sibling
                while (e.getEndOffset() <= start) {
                    final int i = ElementUtils.getIndexInParent(e);
                    e = e.getParentElement().getElement(i + 1);
                }

                // If we start inside an Element
                if (e.getStartOffset() < start) {
                    // Walks down from e through the child that contains start, collecting tags
                    // from outer to inner while each element still begins before start; the walk
                    // ends at null or at an element that begins at start.
                    for (; (e != null) && (e.getStartOffset() < start); e = e.getElement(
                            e.getElementIndex(start))) {
                        items.add(ElementUtils.getTag(e));
                    }

                    // remove starting tags to match offsets
                    for (final Object item : items) {
                        final HTML.Tag tag = (HTML.Tag) item;
                        if (!((tag == HTML.Tag.IMPLIED) || (tag == HTML.Tag.CONTENT))) {
                            if (htmlOutput.startsWith("<" + tag + '>') ||
                                    htmlOutput.startsWith("<" + tag + ' ')) {
                                final int tagEnd = htmlOutput.indexOf('>');
                                htmlOutput = htmlOutput.substring(tagEnd + 1);
                            }
                        }
                    }
                }
            }

            // Get rid of tags if offsets are within the nested text
            if (this.endOffset != -1) {
                final List<HTML.Tag> items = new ArrayList<HTML.Tag>();
                final int end = this.getEndOffset();
                Element e = this.endElement;

                // if the element starts after our offset, move back to the previous sibling
                while (e.getStartOffset() > end) {
                    final int i = ElementUtils.getIndexInParent(e);
                    e = e.getParentElement().getElement(i - 1);
                }

                // If we end inside an Element
                if (e.getEndOffset() > end) {
                    // Mirrors the start walk: it descends through the child that contains end
                    // while the element still ends after end.
                    for (; (e != null) && (e.getEndOffset() > end); e = e.getElement(
                            e.getElementIndex(end))) {
                        items.add(ElementUtils.getTag(e));
                    }

                    // remove ending tags to match offsets
                    for (final Object item : items) {
                        final HTML.Tag tag = (HTML.Tag) item;
                        if (!((tag == HTML.Tag.IMPLIED) || (tag == HTML.Tag.CONTENT))) {
                            if (htmlOutput.endsWith("</" + tag + '>')) {
                                final int tagEnd = htmlOutput.lastIndexOf('<');
                                htmlOutput = htmlOutput.substring(0, tagEnd);
                            }
                        }
                    }
                }
            }

            if (htmlOutput.isEmpty() && (getTag() != HTML.Tag.LI)) {
                return "";
            }
            // A trailing space becomes a non-breaking space so HTML whitespace collapsing cannot
            // drop it. For example, "a " becomes "a&#160;".
            if (htmlOutput.endsWith(" ")) {
                htmlOutput = htmlOutput.substring(0, htmlOutput.length() - 1) + "&#160;";
            }

            return htmlOutput;
        }

        return "";
    }

    /**
     * True at depth zero, or when the copied element attributes name LI or P; with no copied
     * attributes only the depth counts.
     */
    @SuppressWarnings({"PMD.BooleanGetMethodName"})
    public boolean needsWrapper() {
        HTML.Tag tag = null;
        if (this.attributes != null) {
            tag = ElementUtils.getTagFromAttributes(this.attributes);
        }
        return (depth == 0) || (tag == HTML.Tag.LI) || (tag == HTML.Tag.P);
    }

    public void setDepth(final int depth) {
        this.depth = depth;
    }

    public HTML.Tag getListTag() {
        return tag;
    }

    /**
     * Strips the old start, type and list-style attributes from both sets before recording the new
     * tag, so switching list type leaves no stale numbering or style values. A null tag stays null
     * for getListTag but is written to the set as P.
     */
    public void setListTag(final HTML.Tag tag) {
        clearListAttributes(this.attributeSet);
        clearListAttributes(this.attributes);

        if (this.attributeSet == null) {
            this.attributeSet = new AttributeSetImpl();
        }

        this.tag = tag;
        this.attributeSet.addAttribute(AttributeSet.NameAttribute, tag == null ? HTML.Tag.P : tag);
    }

    /**
     * type is stored as the CSS list-style-type and start as the HTML start attribute; a null
     * leaves that one out, since setListTag has already removed any earlier value.
     */
    public void setListAttributes(final HTML.Tag tag, final String type, final String start) {
        setListTag(tag);
        if (type != null) {
            this.attributeSet.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, type);
        }
        if (start != null) {
            this.attributeSet.addAttribute(HTML.Attribute.START, start);
        }
    }

    private static void clearListAttributes(final MutableAttributeSet set) {
        if (set == null) {
            return;
        }

        set.removeAttribute(HTML.Attribute.START);
        set.removeAttribute(HTML.Attribute.TYPE);
        set.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        set.removeAttribute(CSS.Attribute.LIST_STYLE);
        set.removeAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
    }

    void setFlagged(final boolean b) {
        flagged = b;
    }

    @SuppressWarnings({"PMD.BooleanGetMethodName"})
    public boolean isSpecial() {
        return isHrElement() || flagged;
    }

    Element getEndElement() {
        return endElement;
    }

    public Element getStartElement() {
        return startElement;
    }

    public MutableAttributeSet getAttributeSet() {
        return attributeSet;
    }

    public void setAttributeSet(final MutableAttributeSet set) {
        attributeSet = set;
    }

    /**
     * Uses the fixed offset when one is set, else the end element's current offset;
     * setEndOffset(-1) makes it follow the element again.
     */
    public int getEndOffset() {
        if (endOffset == -1) {
            return endElement.getEndOffset();
        }
        return endOffset;
    }

    void setEndOffset(final int i) {
        endOffset = i;
    }

    /**
     * Same rule as getEndOffset, reading the start element when no offset is set.
     */
    public int getStartOffset() {
        if (startOffset == -1) {
            return startElement.getStartOffset();
        }
        return startOffset;
    }

    void setStartOffset(final int i) {
        startOffset = i;
    }

    /**
     * Renders the whole item through toHtml, so a set text is judged when present; otherwise the
     * rendered range must hold only whitespace after tag stripping.
     */
    @SuppressWarnings({"PMD.BooleanGetMethodName"})
    public boolean isBlank() throws IOException, BadLocationException {
        return toHtml().trim().isEmpty();
    }

    /**
     * Two items are equal when they start at the same offset, whatever their end or attributes.
     */
    @SuppressWarnings({"PMD.OnlyOneReturn"})
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof ListItem) {
            return ((ListItem) obj).getStartOffset() == getStartOffset();
        }
        return false;
    }

    @SuppressWarnings({"BooleanMethodName"})
    boolean isClosed() {
        return closed;
    }

    void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "Item(" + getStartOffset() + ',' + getEndOffset() + ')';
    }

    public boolean hasAttributes(final AttributeSet attrs) {
        // Compares only attributeSet; the copied attributes are not considered. The editor's own
        // keys (the cached resolved style each element carries) and bidi keys are left out, so two
        // lists of the same type and attributes count as one list.
        return attrs != null && listAttributes(attributeSet).equals(listAttributes(attrs));
    }

    /**
     * Copies every key the set enumerates except the cached resolved style and bidi keys, so
     * equals then compares only the remaining keys.
     */
    private static MutableAttributeSet listAttributes(final AttributeSet set) {
        final MutableAttributeSet copy = new AttributeSetImpl();
        for (final java.util.Enumeration<?> names = set.getAttributeNames(); names.hasMoreElements();) {
            final Object key = names.nextElement();
            if (key != AttributeKeys.RESOLVED_STYLE && !StyleUtil.isBidiAttribute(key)) {
                copy.addAttribute(key, set.getAttribute(key));
            }
        }
        return copy;
    }

    /**
     * Compares this item's list attributes with the other item's, using the same exclusions.
     */
    public boolean hasSameAttributes(final ListItem listItem) {
        return hasAttributes(listItem.attributeSet);
    }

    /**
     * Returns the start element's nesting depth as captured at construction, not the list depth.
     */
    public int getDocumentIndex() {
        return docIndex;
    }

    /**
     * Orders items by ascending start offset, the same key that equals uses.
     */
    @Override
    public int compareTo(final Object o) {
        final ListItem other = (ListItem) o;
        return getStartOffset() - other.getStartOffset();
    }
}
