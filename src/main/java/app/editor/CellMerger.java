/*
 * Merges the selected table cells into the first selected cell by rebuilding the table's HTML and
 * swapping it into the document. mergeCells only works when TableEdits.pauseTrackingIfNeeded
 * returns true. It then accepts pending tracked operations inside the cells being removed, joins
 * the text of every selected cell, and gets the merged spans and sizes from buildMergedAttributes.
 * Next it walks the table tree with a stack of open elements and writes markup that leaves out the
 * other selected cells and any row whose cells are all gone. After setOuterHTML it resets spans on
 * the new table, adjusts tracked ranges for inline-only merges and moves the caret, with tracking
 * resumed in finally.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableConsumer;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.TrackChangesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Cell merging logic.
 */
final class CellMerger {

    private static final Log log = LogFactory.getLog(CellMerger.class);

    private CellMerger() {
    }

    /**
     * The merged cell's own size seeds the total, so it is skipped here. A null total stays null,
     * so when the merged cell has no size of this kind, no size is written for the result.
     */
    private static CssLengthValue accumulateSize(CssLengthValue accSpan,
                                            final Element mergedCell,
                                            final Element cell,
                                            final HTML.Attribute htmlAtt,
                                            final CSS.Attribute cssAtt) {
        Object value;
        if (cell != mergedCell && accSpan != null && (value = TableCells.getSizeAttribute(cell, htmlAtt, cssAtt)) != null) {
            accSpan = accSpan.add(value);
        }
        return accSpan;
    }

    /**
     * rowSpan adds up the span of the first cell met in each distinct row, and colSpan adds up the
     * cells that share the merged cell's row. Example: a 2x2 selection of single-span cells with
     * the merged cell at top left gives rowSpan 1+1=2 and colSpan 1+1=2. The height gains the
     * second row's first cell and the width gains the first row's second cell.
     */
    private static MutableAttributeSet buildMergedAttributes(Collection orderedCellsToMerge,
                                                             Element mergedCell) {
        CssLengthValue width = getSizeValue(mergedCell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
        CssLengthValue height = getSizeValue(mergedCell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
        int colSpan = 0;
        int rowSpan = 0;
        MutableAttributeSet result = new AttributeSetImpl();
        // Cells already counted give a span of 0 through countSpan, so a cell listed twice is not
        // counted twice.
        Set processed = new HashSet();
        Set processedRows = new HashSet();
        Element mergedCellParent = mergedCell.getParentElement();
        for (Iterator it = orderedCellsToMerge.iterator(); it.hasNext();) {
            Element cell = (Element) it.next();
            Element cellParent = cell.getParentElement();
            if (processedRows.add(cellParent)) {
                rowSpan += countSpan(processed, cell, HTML.Attribute.ROWSPAN);
                height = accumulateSize(height, mergedCell, cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
            }
            if (cellParent == mergedCellParent) {
                colSpan += countSpan(processed, cell, HTML.Attribute.COLSPAN);
                width = accumulateSize(width, mergedCell, cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
            }
            processed.add(cell);
        }
        result.addAttributes(mergedCell.getAttributes());
        // This counts the direct children of the table element. When there is exactly one, the
        // colspan written below is removed again.
        int cellCount = ElementUtils.findTable(mergedCell).getElementCount();
        // Old spans and sizes are cleared first, so only the recomputed values survive on the copy
        // of the merged cell's attributes.
        result.removeAttribute(HTML.Attribute.COLSPAN);
        result.removeAttribute(HTML.Attribute.ROWSPAN);
        TableCells.clearSizeAttributes(result);
        putSpanAttribute(result, HTML.Attribute.COLSPAN, colSpan);
        putSpanAttribute(result, HTML.Attribute.ROWSPAN, rowSpan);
        putSizeAttribute(result, HTML.Attribute.WIDTH, width);
        putSizeAttribute(result, HTML.Attribute.HEIGHT, height);
        if (cellCount == 1) {
            result.removeAttribute(HTML.Attribute.COLSPAN);
        }
        return result;
    }

    /**
     * Any cell whose text cannot be read is logged at debug level and contributes an empty string
     * to the merged content.
     */
    private static final ThrowableConsumer ignoredCellLog = ThrowableConsumer.forDebug(log,
        "Failed to get content from cell while merging - ignoring cell");

    /**
     * Converts each cell to text in the collection's iteration order and joins the pieces with
     * Joiners.joinMapped.
     */
    private static String getMergedContent(final EditorDocument doc, final Collection cells) {
        return Joiners.joinMapped(cells, Attempts.withFallback(EditLiveWriter.elementToText(doc), "", ignoredCellLog));
    }

    /**
     * A null length means no size was known, and the attribute is then left off.
     */
    private static void putSizeAttribute(final MutableAttributeSet att, final Object attName, final CssLengthValue length) {
        if (length != null) {
            att.addAttribute(attName, length.toString());
        }
    }

    /**
     * Spans of 0 or 1 write nothing, so a merge within one row gets no rowspan attribute.
     */
    private static void putSpanAttribute(final MutableAttributeSet att, final Object attName, final int span) {
        if (span > 1) {
            att.addAttribute(attName, String.valueOf(span));
        }
    }

    /**
     * Returns 0 for a cell that is already in processed; otherwise returns the cell's span
     * attribute for the given key.
     */
    private static int countSpan(final Set processed, final Element cell, final Object attrKey) {
        int span = 0;
        //calculate only if not processed
        if (!processed.contains(cell)) {
            span = TableCellSpans.getSpanAttribute(cell, attrKey);
        }
        return span;
    }

    public static void mergeCells(OperationManager opMgr, DocumentModifier docMod, Editor editor) {
        boolean pauseTrackingIfNeeded = TableEdits.pauseTrackingIfNeeded(docMod, editor);
        if (pauseTrackingIfNeeded) {
            try {
                EditLivePane pane = editor.getDesignPane();
                EditorDocument document = pane.getLorvoriaDocument();

                EditorCaret caret = pane.getLorvoriaCaret();
                // Returning here still runs the finally block, so tracking is resumed.
                if (!caret.isInSelection()) {
                    return; //nothing to merge
                }
                Collection copyOfCells = caret.getSelectedElementsView();
                // The first selected element becomes the surviving cell, which assumes the
                // selection view holds at least one element.
                Element mergedCell = (Element)copyOfCells.iterator().next();

                // Offsets are captured now because the cell elements are replaced when the table
                // HTML is rewritten.
                Collection ranges = new ArrayList();
                for (Iterator it = copyOfCells.iterator(); it.hasNext();) {
                    Element cell = (Element) it.next();
                    ranges.add(new int[]{cell.getStartOffset(), cell.getEndOffset()});
                    if (cell != mergedCell) {
                        // Pending operations are accepted only in the cells that will disappear,
                        // so their tracked changes are not left pointing into removed content.
                        acceptRenderOperations(document, opMgr, cell);
                    }
                }
                String content = getMergedContent(document, copyOfCells);
                MutableAttributeSet attrSet = buildMergedAttributes(copyOfCells, mergedCell);

                StringBuffer html = new StringBuffer();
                Element table = ElementUtils.findTable(mergedCell);
                ElementIterator iterator = new ElementIterator(table);

                // Holds the elements whose open tag has been written, or that were deliberately
                // left unopened, in nesting order, so end tags can be emitted as the depth-first
                // walk climbs back up.
                Stack elements = new Stack();
                for (Element elem = iterator.next(); elem != null; elem = iterator.next()) {
                    //skip everything nested inside a selected cell
                    if (!elements.isEmpty() && copyOfCells.contains(elements.peek())) {
                        Element lastCell = (Element) elements.peek();
                        Element ancestor = elem.getParentElement();

                        while (ancestor != null) {
                            if (lastCell == ancestor) {
                                break;
                            }

                            ancestor = ancestor.getParentElement();
                        }
                        if (ancestor != null) {
                            //do not output it in html
                            continue;
                        }

                    }

                    // Pops until the top of the stack is the parent of the current element. End
                    // tags are skipped for selected cells (never opened, or already closed for the
                    // merged cell), fully selected rows and implied elements.
                    if (!elements.isEmpty()) {
                        Element element = (Element) elements.peek();
                        //we need to close elements
                        while (!elements.isEmpty() && element != elem.getParentElement()) {
                            element = (Element) elements.pop();
                            if (!copyOfCells.contains(element) && !allChildrenSelected(copyOfCells, mergedCell, element)
                                && element.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.IMPLIED) {
                                html.append("</");
                                html.append(element.getName());
                                html.append(">\n");
                            }
                            if (!elements.isEmpty()) {
                                element = (Element) elements.peek();
                            }
                        }
                    }
                    AttributeSet attr = elem.getAttributes();
                    HTML.Tag tag = (HTML.Tag) attr.getAttribute(StyleConstants.NameAttribute);

                    //block elements must be opened
                    if (tag == HTML.Tag.TR) {
                        // Rows without children are dropped entirely.
                        if (elem.getElementCount() > 0) {
                            //in the row with selected cells, leave only the first merged cell
                            boolean allowed = !allChildrenSelected((List) copyOfCells, mergedCell, elem);
                            elements.push(elem);
                            if (allowed) {
                                appendOpenTag(tag, attr, html);
                            }
                        }
                    } else if (tag == HTML.Tag.CAPTION) {
                        openElement(html, elements, elem, attr, tag);
                    } else if (ElementUtils.isCellTag(tag)) {
                        // The merged cell gets the new attributes and the joined content and is
                        // closed at once. It is still pushed so its original children are skipped
                        // by the check above.
                        if (elem == mergedCell) {
                            openElement(html, elements, elem, attrSet, tag);
                            html.append(content);
                            html.append("</").append(tag).append(">\n");
                        } else if (copyOfCells.contains(elem)) {
                            // Other selected cells are pushed without any markup, which removes
                            // them and lets their descendants be skipped.
                            elements.push(elem);
                        } else {
                            openElement(html, elements, elem, attr, tag);
                        }
                    } else if (tag.isBlock()) {
                        // Other block elements are pushed so their end tag is written later.
                        // Implied elements are tracked this way but produce no tags.
                        elements.push(elem);
                        //temp element
                        if (tag != HTML.Tag.IMPLIED) {
                            appendOpenTag(tag, attr, html);
                        }
                    } else if (tag == HTML.Tag.CONTENT) {
                        appendContent(document, html, elem, attr);

                    } else if (tag == HTML.Tag.COMMENT) {
                        Object commentContent = attr.getAttribute(HTML.Attribute.COMMENT);
                        html.append("<!--");
                        if (commentContent instanceof String) {
                            html.append(commentContent);
                        }
                        html.append("-->");
                    } else if (tag == HTML.Tag.IMPLIED) {
                        elements.push(elem);
                    } else {
                        // Any remaining tag is serialized whole through EditLiveWriter.
                        html.append(EditLiveWriter.elementToHtml(document, elem));
                    }
                }

                // Selected cells and fully selected rows left on the stack have no open tag to close.
                while (!elements.isEmpty() && (copyOfCells.contains(elements.peek())
                    || allChildrenSelected(copyOfCells, mergedCell, (Element) elements.peek()))) {
                    elements.pop();
                }
                // Whatever is still open, such as the row and table around the last cell, gets its
                // end tag here.
                closeStackedElements(html, elements);

                document.setOuterHTML(table, html.toString());
                // The old table element is gone after the rewrite, so the new table is located
                // again through the character element at the first selected cell's saved start
                // offset.
                Element newTable = ElementUtils.findTable(document.getCharacterElement(((int[])ranges.iterator().next())[0]));
                TableCellSpans.resetRowSpan(docMod, newTable);
                TableCellSpans.resetColSpan(docMod, newTable);
                if (!containsBlockContent(copyOfCells)) {
                    //only inline content was merged: update the tracked changes of the merged ranges
                    adjustRanges(document, opMgr, ranges);
                }
                // The caret goes into the merged cell; the rewrite had left it after the table.
                pane.setCaretPosition(((int[])ranges.iterator().next())[0]);
            } catch (Exception ex) {
                // Any failure is logged and swallowed, and tracking is resumed in finally.
                log.error("Failed to merge cells.", ex);
            } finally {
                docMod.resumeTracking();
            }
        }
    }

    /**
     * Walks each cell's subtree depth-first, including the cell itself. Returns true at the first
     * listed block tag or heading, and false for an empty collection.
     */
    private static boolean containsBlockContent(Collection cells) {
        for (Iterator iter = cells.iterator(); iter.hasNext();) {
            Element cell = (Element) iter.next();
            ElementIterator iterator = new ElementIterator(cell);
            for (Element elem = iterator.next(); elem != null; elem = iterator.next()) {
                HTML.Tag tag = ElementUtils.getTag(elem);
                Boolean blockElement = ElementUtils.createTagFilter(
                    HTML.Tag.ADDRESS,
                    HTML.Tag.BLOCKQUOTE,
                    HTML.Tag.DD,
                    HTML.Tag.DIV,
                    HTML.Tag.DL,
                    HTML.Tag.OL,
                    HTML.Tag.P,
                    HTML.Tag.PRE,
                    HTML.Tag.TABLE,
                    HTML.Tag.UL
                ).apply(tag);
                if (blockElement.booleanValue()
                    || ElementUtils.isHeadingTag(tag)
                    ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pushing before writing the tag ensures the close loop in mergeCells emits the matching end
     * tag later.
     */
    private static void openElement(StringBuffer html, Stack elements, Element elem, AttributeSet attrSet, HTML.Tag tag) {
        elements.push(elem);
        appendOpenTag(tag, attrSet, html);
    }

    private static void appendContent(EditorDocument doc, StringBuffer html, Element elem, AttributeSet attr) throws
        BadLocationException {
        int start = elem.getStartOffset();
        int end = elem.getEndOffset();
        if (start >= end) {
            return;
        }
        Enumeration attrNames = attr.getAttributeNames();
        List strappedTags = new ArrayList();
        while (attrNames.hasMoreElements()) {
            Object name = attrNames.nextElement();
            if (name instanceof HTML.Tag) {
                html.append('<').append(name);
                html.append(' ').append(EditLiveWriter.attributesToString(AttributeSetCopier.copyOf((AttributeSet) attr.getAttribute(name)), null)).append('>');
                strappedTags.add(name.toString());
            }
        }
        html.append(StringEscaper.escape(doc.getText(start, end - start)));
        appendClosingTags(html, strappedTags);
    }

    /**
     * Walks the list backwards so the end tags nest in reverse of the order they were opened.
     */
    private static void appendClosingTags(StringBuffer html, List tags) {
        ListIterator it = tags.listIterator(tags.size());
        while (it.hasPrevious()) {
            String current = (String) it.previous();
            html.append("</").append(current).append('>');
        }
    }

    /**
     * Unlike the close loop in mergeCells, this writes no newline after each end tag. It still
     * skips implied elements.
     */
    private static void closeStackedElements(StringBuffer html, Stack elements) {
        while (!elements.isEmpty()) {
            Element element = (Element) elements.pop();
            if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.IMPLIED) {
                html.append("</");
                html.append(element.getName());
                html.append('>');
            }
        }
    }

    /**
     * Returns null when the cell has neither the HTML nor the CSS size attribute.
     */
    private static CssLengthValue getSizeValue(final Element mergedCell, final HTML.Attribute htmlAtt, final CSS.Attribute cssAtt) {
        CssLengthValue length = null;
        Object attributeValue = TableCells.getSizeAttribute(mergedCell, htmlAtt, cssAtt);
        if (attributeValue != null) {
            length = CssLengthValue.parse(attributeValue);
        }
        return length;
    }

    /**
     * True only when every child is selected and none of them is the merged cell. An element with
     * no children returns true, so empty rows left on the stack are also popped without an end
     * tag.
     */
    private static boolean allChildrenSelected(final Collection selectedElems, final Element mergedCell, final Element elem) {
        for (int i = 0; i < elem.getElementCount(); i++) {
            Element cell = elem.getElement(i);
            if (!selectedElems.contains(cell) || cell == mergedCell) {
                return false;
            }
        }
        return true;
    }

    private static void appendOpenTag(Object name, AttributeSet attributes, StringBuffer html) {
        html.append('<');
        html.append(name);
        // The attribute text is appended directly after the tag name with no separator added here.
        html.append(EditLiveWriter.attributesToString(attributes, null));
        html.append(">\n");
    }

    /**
     * The first range belongs to the merged cell. Every other range is counted as its length minus
     * one, and a blank range of that total is inserted just before the end of the first cell.
     * Example: ranges [10,15], [15,22], [22,26] give lenDiff 6+3=9, so the blank range runs from
     * 14 to 23.
     */
    private static void adjustRanges(EditorDocument doc, OperationManager opMgr, Collection ranges) throws BadLocationException {
        int lenDiff = 0;
        Iterator it = ranges.iterator();
        int[] first = (int[]) it.next();
        while (it.hasNext()) {
            int[] range = (int[]) it.next();
            int start = range[0];
            int end = range[1];
            lenDiff += end - start - 1; // !!! endOffset points out after newline
            ((TrackChangesManager) opMgr).acceptChangesInRange(doc, start, end);
        }
        ((TrackChangesManager)opMgr).insertBlankRange(doc, first[1] - 1, first[1] - 1 + lenDiff);
    }

    /**
     * Only operations that lie wholly inside the cell's offsets are accepted. Ones that extend
     * past either edge are left pending.
     */
    private static void acceptRenderOperations(EditorDocument doc,
                                               OperationManager opMgr,
                                               Element cell) throws BadLocationException {
        Collection renderOps = opMgr.getOperationsToRenderInRange(cell.getStartOffset(), cell.getEndOffset());
        for (Iterator iterator = renderOps.iterator(); iterator.hasNext();) {
            Change op = (Change) iterator.next();
            if (op.getStartAffectedRange() >= cell.getStartOffset() && op.getEndAffectedRange() <= cell.getEndOffset()) {
                opMgr.accept(op, doc);
            }
        }
    }
}
