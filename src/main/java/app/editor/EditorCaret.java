package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * The editor's caret. Besides the dot and mark of a text caret it knows which element of the tree
 * it sits on (its depth, counted from the root, where the deepest level is the leaf under the
 * dot), so whole elements such as tables can be selected, and it holds a selection of table cells
 * that is used instead of the text range while it is "in selection".
 */
public class EditorCaret extends DefaultCaret {

    /** The dot, mark, biases, depth and cell selection, as saveState took them. */
    public static final class CaretState {
        private final Position dot;
        private final Position mark;
        /**
         * Live positions and the offsets at save time are both kept. restoreState picks one pair
         * by comparing lengths.
         */
        private final int dotOffset;
        private final int markOffset;
        /**
         * The document length at save time.
         */
        private final int length;
        private final Position.Bias dotBias;
        private final Position.Bias markBias;
        private final int depth;
        private final boolean inSelection;
        /**
         * A copy, so later changes to the caret's cells leave it as saved.
         */
        private final List<Element> selected;

        private CaretState(Position dot, Position mark, int length, Position.Bias dotBias, Position.Bias markBias,
                           int depth, boolean inSelection, List<Element> selected) {
            this.dot = dot;
            this.mark = mark;
            this.dotOffset = dot.getOffset();
            this.markOffset = mark.getOffset();
            this.length = length;
            this.dotBias = dotBias;
            this.markBias = markBias;
            this.depth = depth;
            this.inSelection = inSelection;
            this.selected = selected;
        }
    }

    private Position.Bias dotBias = Position.Bias.Forward;
    private Position.Bias markBias = Position.Bias.Forward;
    /**
     * MAX_VALUE means the leaf under the dot. getDepth caps any value at the leaf's depth.
     */
    private int depth = Integer.MAX_VALUE;
    /**
     * Every setDot and moveDot resets depth to this limit. selectAll sets it briefly, and any
     * mouse press lifts it.
     */
    private int depthLimit = Integer.MAX_VALUE;
    private boolean inSelection;
    /**
     * Cleared and refilled, never replaced, so getSelectedElementsView keeps following it.
     */
    private final List<Element> selected = new ArrayList<Element>();
    /**
     * May be null. Then cell selection changes send no text events.
     */
    private EditorEventBroadcaster eventBroadcaster;

    /**
     * Creates the caret for an editor; the pane installs it when it is built.
     */
    public static EditorCaret create(EditorController editor, OperationDocumentModifier documentModifier,
                                     EditorEventBroadcaster eventBroadcaster, PlatformInfo editorContext) {
        final EditorCaret caret = new EditorCaret();
        caret.eventBroadcaster = eventBroadcaster;
        return caret;
    }

    /** @return the number of ancestors of the element, 0 for a root. */
    public static int depthOf(Element element) {
        int result = 0;
        // Root html gives 0, body 1, p 2, a content leaf in the p 3.
        for (Element parent = element.getParentElement(); parent != null; parent = parent.getParentElement()) {
            result++;
        }
        return result;
    }

    /** @return the table that the element (normally a cell) belongs to, or null outside a table. */
    public static Element getRootOfElement(Element element) {
        Element e = element;
        // Starts at the element itself, so a table returns itself. A cell in a nested table gives
        // the inner table.
        while (e != null && e.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE) {
            e = e.getParentElement();
        }
        return e;
    }

    /**
     * Collects, first to last, the elements at the given depth (or leaves above it) that the range
     * from start to end covers. An empty range gives the one element at start.
     */
    public static List<Element> collectElements(Document doc, int start, int end, Position.Bias startBias,
                                                Position.Bias endBias, int depth) {
        final List<Element> result = new ArrayList<Element>();
        // An empty or reversed range gives a single element.
        if (start >= end) {
            result.add(PositionLookup.elementAt(doc, start, startBias, depth));
            return result;
        }
        // A range takes the elements its characters start..end-1 lie in; the biases only place a
        // bare caret (an <hr> selected at 3..4 is the hr alone, not the paragraph after it too).
        collect(doc.getDefaultRootElement(), start, end, depth, 0, result);
        return result;
    }

    private static void collect(Element e, int from, int to, int depth, int level, List<Element> result) {
        // Stops at the wanted level, or earlier at a leaf.
        if (level >= depth || e.isLeaf()) {
            result.add(e);
            return;
        }
        // Children before the one holding from are skipped.
        for (int i = e.getElementIndex(from); i < e.getElementCount(); i++) {
            final Element child = e.getElement(i);
            // Later children start later still, so none of them can fall in the range.
            if (child.getStartOffset() >= to) {
                break;
            }
            // For range 5..8, a child 0..5 is skipped, 5..7 and 7..10 are taken, and 8..12 ends
            // the loop.
            if (child.getEndOffset() > from) {
                collect(child, from, to, depth, level + 1, result);
            }
        }
    }

    public Document getDocument() {
        return getComponent().getDocument();
    }

    public Position.Bias getDotBias() {
        return dotBias;
    }

    public Position.Bias getMarkBias() {
        return markBias;
    }

    /**
     * Places the dot and mark; the caret goes as deep as the depth limit allows. A caret placed
     * anew leaves the cell selection (restoreState selects the saved cells again after it).
     */
    @Override
    public void setDot(int dot, Position.Bias bias) {
        dotBias = bias;
        // setDot collapses the selection, so the mark takes the dot's bias.
        markBias = bias;
        // Placing the dot resets depth, so a setDepth call must come after this to stick.
        depth = depthLimit;
        // Done before super.setDot notifies listeners, so they already see no cell selection.
        setInSelection(false);
        super.setDot(dot, bias);
    }

    /** Moves the dot, leaving the mark; the caret goes as deep as the depth limit allows. */
    @Override
    public void moveDot(int dot, Position.Bias bias) {
        dotBias = bias;
        depth = depthLimit;
        // The mark and its bias stay as they were.
        super.moveDot(dot, bias);
    }

    /**
     * A mouse drag from one cell into another of the same table selects the cells between, as the
     * caret-driven keyboard actions do (CaretSyncAction).
     */
    @Override
    protected void moveCaret(MouseEvent e) {
        super.moveCaret(e);
        // Uses the dot that the drag just set. A drag within one cell leaves the cell selection.
        extendSelectionTo(getDot());
    }

    /** Moves the drawn caret to where the dot now lies on screen, as after the editor was resized. */
    public void refresh() {
        try {
            final Rectangle r = getComponent().modelToView(getDot());
            if (r != null) {
                damage(r);
            }
        } catch (BadLocationException e) {
            // The dot is always an offset of the document, so a failure here is a state error.
            throw new IllegalStateException(e);
        }
    }

    public int getSelectionStart() {
        return Math.min(getDot(), getMark());
    }

    public int getSelectionEnd() {
        return Math.max(getDot(), getMark());
    }

    public void setDotWithBias(int dot, Position.Bias bias) {
        setDot(dot, bias);
    }

    public void extendDotWithBias(int dot, Position.Bias bias) {
        moveDot(dot, bias);
    }

    /**
     * A click leaves the cell selection and lifts any depth limit a keyboard selection set; a
     * right-click, which leaves the text selection too, keeps the cells for the shortcut menu.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Any press lifts the limit, a right-click too.
        depthLimit = Integer.MAX_VALUE;
        // A shift-click keeps the cell selection, and so does a press of any other button.
        if (!e.isShiftDown() && SwingUtilities.isLeftMouseButton(e)) {
            setInSelection(false);
        }
        super.mousePressed(e);
    }

    /**
     * A click on an image (or an object, video, audio or form field) selects it, dot at its start, for
     * the image commands, its handles and its double-click properties; other clicks (a double-click
     * selects a word) as usual.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        final Element image = imageAt(e);
        if (image == null) {
            super.mouseClicked(e);
        } else {
            // Dot placed at the end, then moved to the start: an image at 7..8 ends with dot 7 and
            // mark 8.
            setDot(image.getEndOffset());
            moveDot(image.getStartOffset());
        }
    }

    private Element imageAt(MouseEvent e) {
        // Only an unconsumed left click without shift in an EditLivePane can hit an image.
        if (e.isConsumed() || e.isShiftDown() || !SwingUtilities.isLeftMouseButton(e) || !(getComponent() instanceof EditLivePane)) {
            return null;
        }
        final EditLivePane pane = (EditLivePane) getComponent();
        final int pos = pane.viewToModel(e.getPoint());
        // A click on an image's right half can map to the offset after it, so the offset before is
        // tried too. Math.max keeps pos 0 from trying -1.
        for (int p = Math.max(0, pos - 1); p <= pos; p++) {
            final Element leaf = pane.getLorvoriaDocument().getCharacterElement(p);
            final Object tag = leaf.getAttributes().getAttribute(AttributeSet.NameAttribute);
            final boolean box = tag == HTML.Tag.IMG || tag == HTML.Tag.OBJECT || tag == ExtraHtmlTag.video || tag == ExtraHtmlTag.audio
                    || tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA;
            final Shape shape = box ? pane.getElementShape(leaf) : null;
            // The offset is not enough. The point must also fall inside the element's drawn shape.
            if (shape != null && shape.contains(e.getPoint())) {
                return leaf;
            }
        }
        return null;
    }

    /** @return the depth of the element the caret is on: its own depth or the leaf's, if shallower. */
    public int getDepth() {
        final Document doc = getComponent().getDocument();
        // With depth MAX_VALUE and the leaf under the dot at depth 3, this gives 3.
        return Math.min(depth, depthOf(PositionLookup.elementAt(doc, getDot(), dotBias, Integer.MAX_VALUE)));
    }

    /** Puts the caret on the element at the given depth under the dot, within the depth limit. */
    public void setDepth(int newDepth) {
        final int old = getDepth();
        // A request above the limit is capped. Repaint and events fire only when the effective
        // depth changes.
        depth = Math.min(newDepth, depthLimit);
        if (getDepth() != old) {
            getComponent().repaint();
            fireStateChanged();
        }
    }

    public void setDepthLimit(int limit) {
        depthLimit = limit;
    }

    public Element getElementAt(int pos, Position.Bias bias, int atDepth) {
        return PositionLookup.elementAt(getComponent().getDocument(), pos, bias, atDepth);
    }

    public Element getDotElement() {
        return getElementAt(getDot(), dotBias, getDepth());
    }

    public Element getMarkElement() {
        return getElementAt(getMark(), markBias, getDepth());
    }

    /** @return the element at the start of the selection. */
    public Element getFirstElement() {
        // When dot equals mark, the dot's element is used.
        return getDot() <= getMark() ? getDotElement() : getMarkElement();
    }

    /** @return whether the caret is on a whole element rather than in text. */
    public boolean endsInBranch() {
        return !getDotElement().isLeaf();
    }

    /** @return whether the offset lies inside the non-text element that the caret is on. */
    public boolean isOnElement(int pos) {
        final Element e = getDotElement();
        // Text content never counts, nor the element's own start and end offsets.
        return e.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.CONTENT
            && e.getStartOffset() < pos && pos < e.getEndOffset();
    }

    /** @return the elements the selection covers at the caret's depth, first to last. */
    public List<Element> getRangeElements() {
        final int dot = getDot();
        final int mark = getMark();
        final Document doc = getComponent().getDocument();
        // The smaller offset goes first, each with its own bias.
        if (dot <= mark) {
            return collectElements(doc, dot, mark, dotBias, markBias, getDepth());
        }
        return collectElements(doc, mark, dot, markBias, dotBias, getDepth());
    }

    /** @return the selected cells in selection, else the elements the range covers. */
    public List<Element> getSelectedElements() {
        return inSelection ? getSelectedElementsView() : getRangeElements();
    }

    public List<Element> getSelectedElementsView() {
        // A live read-only view that follows later changes.
        return Collections.unmodifiableList(selected);
    }

    public Collection<Element> getSelectedElementsCopy() {
        return new ArrayList<Element>(selected);
    }

    /**
     * Selects the given cells; an empty collection leaves the cell selection. Merge and split hear
     * whether cells are selected (196) or not (195).
     */
    public void setSelectedElements(Collection<Element> elements) {
        // The list is cleared before copying, so passing getSelectedElementsView would empty it.
        // Pass getSelectedElementsCopy instead.
        selected.clear();
        selected.addAll(elements);
        inSelection = !selected.isEmpty();
        getComponent().repaint();
        fireStateChanged();
        // Sent on every call, even when the cells did not change.
        if (eventBroadcaster != null) {
            eventBroadcaster.broadcastSimpleEvent(inSelection ? TextEvent.TABLE_SELECTION_UPDATE : TextEvent.NO_TABLE_SELECTION_UPDATE);
        }
    }

    public boolean isSelected(Element element) {
        return inSelection && selected.contains(element);
    }

    public boolean isInSelection() {
        return inSelection;
    }

    /** Leaving selection mode drops the selected cells. */
    public void setInSelection(boolean inSelection) {
        // Only a change from on to off clears the cells, which also sends the events.
        if (!inSelection && this.inSelection) {
            setSelectedElements(Collections.<Element>emptyList());
        }
        // Selection mode stays off while no cells are selected.
        this.inSelection = inSelection && !selected.isEmpty();
    }

    /**
     * Selects the cells of the rectangle from the mark's cell to the cell at the offset when the two
     * are different cells of one table; otherwise leaves the cell selection.
     */
    public void extendSelectionTo(int pos) {
        final Document doc = getComponent().getDocument();
        // Looked up at full depth, then walked up to the enclosing td or th.
        final Element markCell = cellOf(PositionLookup.elementAt(doc, getMark(), markBias, Integer.MAX_VALUE));
        final Element posCell = cellOf(PositionLookup.elementAt(doc, pos, dotBias, Integer.MAX_VALUE));
        // Cells of different tables, such as one in a nested table, leave the cell selection.
        if (markCell == null || posCell == null || markCell == posCell
                || getRootOfElement(markCell) != getRootOfElement(posCell)) {
            setInSelection(false);
            return;
        }
        final List<Element> cells = new ArrayList<Element>();
        TableCells.collectCellsBetween(cells, markCell, posCell);
        setSelectedElements(cells);
    }

    /** @return whether every cell of the selected cells' table is selected. */
    public boolean isWholeTableSelected() {
        if (!inSelection) {
            return false;
        }
        // inSelection is only true while cells are selected, so a first cell exists.
        final Element table = getRootOfElement(selected.get(0));
        // Cells from outside the table do not prevent a match.
        return table != null && selected.containsAll(new ElementTable(table).getAllCells());
    }

    /** @return the paragraphs inside the selected cells. */
    public List<Element> getParagraphCells() {
        final List<Element> result = new ArrayList<Element>();
        for (Element cell : selected) {
            addParagraphs(cell, result);
        }
        return result;
    }

    private static void addParagraphs(Element e, List<Element> result) {
        if (e.isLeaf()) {
            return;
        }
        // A branch whose first child is a leaf counts as a paragraph. Its other children are not
        // examined.
        if (e.getElement(0).isLeaf()) {
            result.add(e);
            return;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            addParagraphs(e.getElement(i), result);
        }
    }

    private static Element cellOf(Element e) {
        while (e != null) {
            final Object tag = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
                return e;
            }
            e = e.getParentElement();
        }
        return null;
    }

    /** Selects the body's top-level elements whole. */
    public void selectAll() {
        final Element body = bodyOf(getComponent().getDocument());
        // A limit of the body's depth plus one makes both moves stop at the body's children.
        setDepthLimit(depthOf(body) + 1);
        setDot(body.getStartOffset(), Position.Bias.Forward);
        // Capped because the body can end one past getLength, at the document's final newline.
        moveDot(Math.min(body.getEndOffset(), getComponent().getDocument().getLength()), Position.Bias.Backward);
        // Only the limit is lifted. The depth that moveDot set stays.
        setDepthLimit(Integer.MAX_VALUE);
    }

    /** Selects the body's text from its first to its last character. */
    public void reselectAll() {
        final Element body = bodyOf(getComponent().getDocument());
        setDepthLimit(Integer.MAX_VALUE);
        setDot(body.getStartOffset(), Position.Bias.Forward);
        // Stops one short of the body's end offset.
        moveDot(body.getEndOffset() - 1, Position.Bias.Backward);
    }

    private static Element bodyOf(Document doc) {
        final Element root = doc.getDefaultRootElement();
        for (int i = 0; i < root.getElementCount(); i++) {
            if (root.getElement(i).getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.BODY) {
                return root.getElement(i);
            }
        }
        // Without a body, the root is used.
        return root;
    }

    /** @return the dot, mark, depth and cell selection, kept in step with later edits. */
    public CaretState saveState() {
        final Document doc = getComponent().getDocument();
        try {
            // Positions made now shift with later inserts and removals.
            return new CaretState(doc.createPosition(getDot()), doc.createPosition(getMark()), doc.getLength(), dotBias, markBias,
                depth, inSelection, new ArrayList<Element>(selected));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void restoreState(CaretState state) {
        final int length = getComponent().getDocument().getLength();
        // Edits that only restructure (a paragraph made a list item, an indent) keep the text and
        // its length, but may remove and insert it again, which moves positions inside it to the
        // edge: then the saved offsets are right. After text was added or removed the positions
        // follow it.
        final boolean sameText = length == state.length;
        // Equal length alone decides. An edit that adds as many characters as it removes also
        // restores the saved offsets.
        final int mark = sameText ? state.markOffset : state.mark.getOffset();
        final int dot = sameText ? state.dotOffset : state.dot.getOffset();
        // Mark first, then the dot, so a backward selection keeps its direction. Both are capped
        // at the current length.
        setDot(Math.min(mark, length), state.markBias);
        moveDot(Math.min(dot, length), state.dotBias);
        // Set after the moves, since setDot and moveDot reset it to the limit.
        depth = state.depth;
        // state.selected is a separate list, so the clear inside does not empty it. This sends the
        // selection events.
        setSelectedElements(state.selected);
        // Selection mode returns only if it was on and cells remain.
        inSelection = state.inSelection && !selected.isEmpty();
    }

    /**
     * Runs the edits with the caret's state saved before and restored after them, so edits that
     * replace elements under a cell selection leave the selection as it was.
     */
    public void runThunk(ThrowingThunk<BadLocationException> thunk) throws BadLocationException {
        final CaretState state = saveState();
        try {
            thunk.run();
        } finally {
            // Restored even when the edits throw.
            restoreState(state);
        }
    }
}
