/*
 * Keeps the pane's mouse cursor, tooltip and table-drag selection in step with the pointer. Each
 * mouseMoved finds the document position and the views under the pointer, chooses a cursor and
 * tooltip, and records flags: link hover, image hover, and whether the pointer sits on a table's
 * top or left edge. mouseClicked and mouseDragged read those flags. A click on a hovered link
 * broadcasts a scroll or link event. A click or drag while an edge flag is set replaces the
 * EditorCaret's selection with whole rows or columns measured from anchorElement. The flags are
 * only current if a move event came before the click or drag.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.view.CursorChangeView;

import app.editor.ImageElementView;
import app.editor.Annotatable;
import app.editor.ContentEditableChecker;
import app.editor.CssAttributes;
import app.editor.CssLengthValue;
import app.editor.EditLivePane;
import app.editor.EditorEvents;
import app.editor.EditorUtils;
import app.editor.OperationMerger;
import app.editor.EditorCaret;
import app.editor.TableUtils;
import app.editor.TableView;
import app.editor.Thunk;
import app.editor.ViewUtils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Handles mouse interaction with the editing pane.
 */
public final class EditorMouseHandler extends HTMLEditorKit.LinkController {

    /**
     * Messages are logged under EditLiveEditorKit's logger name, not this class's.
     */
    private static final Log log = LogFactory.getLog(EditLiveEditorKit.class);    
    
    /**
     * Set by resolveCursor, and cleared at each move over an HTML document and by reset.
     */
    private boolean overImage;//true if mouse is currently hovering over an image

    /**
     * True when the last move put the pointer on an editable table's left edge, which selects
     * whole rows. Cleared at the start of every mouseMoved.
     */
    private boolean horizontalDrag;
    /**
     * True when the last move put the pointer on an editable table's top edge, which selects whole
     * columns. Cleared at the start of every mouseMoved.
     */
    private boolean verticalDrag;
    /**
     * Holds the first TR, or first cell ancestor, reached in a drag. Clicks and releases clear it
     * so the next drag picks a new anchor.
     */
    private Element anchorElement; // anchor element during drag selection
    /**
     * mouseClicked reads this to decide whether a click follows a link instead of moving the
     * caret.
     */
    private boolean linkHover;

    /**
     * Reusable out-parameter that receives the bias from viewToModel on every move.
     */
    private final Position.Bias[] biasHolder = new Position.Bias[1];

    /**
     * Loaded on first get; CursorFactory chooses the 32-pixel or 16-pixel image and its matching
     * hotspot.
     */
    private final Thunk<Cursor> downArrowCursor =
            CursorFactory.createLazyCursor("downArrow", new Point(17, 31), new Point(8, 15));
    private final Thunk<Cursor> rightArrowCursor =
            CursorFactory.createLazyCursor("rightArrow", new Point(31, 16), new Point(15, 8));
    private final EditorController context;

    public EditorMouseHandler(EditorController context) {
        this.context = context;
    }

    /**
     * Clears only the bias and image flag; the drag and link flags are recomputed on the next
     * move.
     */
    public final void reset() {
        biasHolder[0] = null;
        overImage = false;
    }

    /**
     * Moves already consumed by another listener leave the cursor and tooltip as they are.
     */
    @Override public final void mouseMoved(MouseEvent e) {
        if (e.isConsumed())
            return;
        final EditLivePane ecomp = (EditLivePane) e.getSource();
        final HTMLEditorKit kit = (HTMLEditorKit) ecomp.getEditorKit();
        horizontalDrag = false;
        verticalDrag = false;
        linkHover = false;
        final Point mouseLoc = new Point(e.getX(), e.getY());
        // A Backward bias means the pointer is on the trailing side of the character before.
        // Stepping back makes pos 5 become 4, so the character left of the boundary is examined.
        // The pos > 0 check keeps position 0 from becoming -1.
        int pos = ecomp.getUI().viewToModel(ecomp, mouseLoc, biasHolder);
        if (biasHolder[0] == Position.Bias.Backward && pos > 0)
            pos -= 1;
        // Starting from the current cursor means a miss, such as a negative pos or no element,
        // leaves the cursor unchanged.
        Cursor resolved = ecomp.getCursor();
        String tt = null;
        if (pos >= 0 && ecomp.getDocument() instanceof HTMLDocument) {
            Element charElement;
            {
                final EditorDocument hdoc = (EditorDocument) ecomp.getDocument();
                charElement = hdoc.getCharacterElement(pos);
            }
            View vref = null;
            Map<View, Shape> viewAllocations = new HashMap<View, Shape>();
            // findViewAt fills viewAllocations with the views under the point and their shapes.
            // Later steps read cursors and tooltips from that map.
            vref = ecomp.findViewAt(e.getPoint(), viewAllocations);
            // findViewAt can miss an image. If the image element's own shape contains the point,
            // its leaf view and shape are used instead.
            if (ElementUtils.getTag(charElement) == HTML.Tag.IMG) {
                if (!(vref instanceof ImageElementView)) {
                    Shape allocation = ecomp.getElementShape(charElement);
                    if (allocation.contains(e.getPoint())) {
                        vref = ecomp.getLeafViewAt(pos);
                        viewAllocations.put(vref, allocation);
                    }
                }
            }
            // A point outside the hit view's allocation, such as past the end of a line, counts as
            // over no element, so no new cursor or tooltip is set.
            if (!viewAllocations.get(vref).contains(e.getPoint()))
                charElement = null;
            // Cleared here so that resolveCursor alone decides it for this move.
            overImage = false;
            if (charElement != null) {
                resolved = resolveCursor(e, pos, vref, viewAllocations, mouseLoc, kit, charElement);
                // Custom images take their tooltip from the tag controller's map, keyed by the
                // element's id attribute.
                if (ElementUtils.isCustomImage(charElement)) {
                    String id = (String) charElement.getAttributes().getAttribute(HTML.Attribute.ID);
                    String tip = null;
                    if (id != null) {
                        tip = context.getTagController().getCustomTags().get(id);
                        if (tip != null) {
                            // Comment markers are stripped. A tip longer than 50 characters keeps
                            // its first 49 and gains an ellipsis, so a 60-character tip becomes 50
                            // characters.
                            if (tip.startsWith("!--"))
                                tip = tip.substring(3);
                            if (tip.endsWith("--"))
                                tip = tip.substring(0, tip.length() - 2);
                            if (tip.length() > 50)
                                tip = tip.substring(0, 49) + '\u2026';
                        }
                    }
                    tt = tip;
                } else {
                    // Other elements describe any operations rendered at this single position.
                    final int charPos = pos;
                    Collection opAnnotations =
                            context.getEditor().getOperationManager().getOperationsToRenderInRange(charPos, charPos);
                    tt = opAnnotations.isEmpty() ? null : OperationMerger.describeOperations(opAnnotations);
                }
                // If neither source gave text, the views under the pointer are asked.
                if (tt == null)
                    tt = findToolTip(viewAllocations, mouseLoc);
            }
        }
        // A wait cursor is never replaced, and the cursor is only set when it actually changes.
        if (ecomp.getCursor() != resolved && ecomp.getCursor() != Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))
            ecomp.setCursor(resolved);
        ecomp.setToolTipText(tt);
    }

    @Override public final void mouseClicked(MouseEvent e) {
        final JTextComponent comp = (JTextComponent) e.getComponent();
        HTMLDocument doc = (HTMLDocument) comp.getDocument();
        // Uses the link state from the last move. The link attributes are read from the character
        // element at the click point.
        if (linkHover) {
            AttributeSet attr = (AttributeSet)
                    doc.getCharacterElement(comp.viewToModel(e.getPoint()))
                    .getAttributes().getAttribute(HTML.Tag.A);
            if (attr != null) {
                Object href = attr.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    // An href starting with "#" scrolls within the document to the name after it,
                    // so "#top" sends "top". Any other href is broadcast as LINK_CLICKED.
                    if (href.toString().startsWith("#")) {
                        String anchor = href.toString().substring(1);
                        context.eventBroadcaster.broadcastEvent(
                                new TextEvent(e, TextEvent.CUSTOM_ACTION, anchor, TextEvent.CustomAction.SCROLL_TO));
                    } else {
                        context.eventBroadcaster.broadcastEvent(EditorEvents.create(TextEvent.LINK_CLICKED, href));
                    }
                }
            }
        } else if ((horizontalDrag || verticalDrag) && comp.getCaret() instanceof EditorCaret) {
            extendSelection(e);
        } else {
            super.mouseClicked(e);
        }
        // Every click ends any row or column range, so the next drag starts with a fresh anchor.
        anchorElement = null;
    }

    @Override public final void mouseReleased(MouseEvent e) {
        anchorElement = null;
        super.mouseReleased(e);
    }


    @Override public final void mouseDragged(MouseEvent e) {
        // only the table caret supports multiple selection via dragging
        if ((horizontalDrag || verticalDrag) && ((JTextComponent) e.getComponent()).getCaret() instanceof EditorCaret) {
            extendSelection(e);
        } else {
            super.mouseDragged(e);
        }
    }

    /**
     * Replaces the table caret's selection with whole rows (horizontal drag) or whole columns
     * (vertical drag) spanning from the anchor to the element under the pointer. The caret must be
     * a EditorCaret.
     */
    private void extendSelection(MouseEvent e) {
        // The paragraph at the pointer is the starting point for finding the row or cell under it.
        final JTextComponent component = (JTextComponent) e.getComponent();
        Element paraElement = ((HTMLDocument) component.getDocument())
                .getParagraphElement(component.viewToModel(e.getPoint()));
        EditorCaret tableCaret = (EditorCaret) component.getCaret();
        Collection<Element> affectedElements;
        {
            // Starts from a copy of the caret's current selection; both branches clear it before
            // filling it again.
            final Collection<Element> acc = new ArrayList<Element>();
            acc.addAll(tableCaret.getSelectedElementsView());
            affectedElements = acc;
        }
        // Climbs to the enclosing TR. If the pointer is not inside any row, the selection is left
        // unchanged.
        if (horizontalDrag) {
            while (paraElement != null &&
                    paraElement.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR) {
                paraElement = paraElement.getParentElement();
            }
            if (paraElement == null) {
                return;
            }
            // The first row reached in this drag becomes the anchor.
            if (anchorElement == null) {
                this.anchorElement = paraElement;
            }

            Element startRow, endRow;
            // Within the anchor row, the range runs from its first to its last cell. Otherwise it
            // runs from the anchor row's first cell to the current row's last cell.
            if (paraElement == anchorElement) {
                startRow = paraElement.getElement(0);
                endRow = paraElement.getElement(paraElement.getElementCount() - 1);
            } else {
                startRow = anchorElement.getElement(0);
                endRow = paraElement.getElement(paraElement.getElementCount() - 1);
            }
            affectedElements.clear();
            TableUtils.replaceRowCells(affectedElements, startRow, endRow);
        } else {
            Element table;
            // Vertical selection needs a cell ancestor under the pointer; without one, nothing
            // changes.
            if (!verticalDrag || (table = ElementUtils.findCellAncestor(paraElement)) == null) {
                return;
            }
            Element anchorTable;
            // The first cell reached becomes the anchor. Later cells pair with the stored anchor.
            if (anchorElement == null) {
                anchorElement = table;
                anchorTable = table;
            } else if (table == anchorElement) {
                anchorTable = table;
            } else {
                anchorTable = anchorElement;
            }
            // replaceRowCells gathers elements between the current and anchor cells into
            // removedColumns. removeCell then adds results for each of them into the cleared
            // affectedElements.
            List<Element> removedColumns = new ArrayList<Element>();
            TableUtils.replaceRowCells(removedColumns, table, anchorTable);
            affectedElements.clear();

            for (final Element anAffectedElement : removedColumns) {
                final Element ref = anAffectedElement;
                TableUtils.removeCell(affectedElements, ref);
            }
        }
        // Replaces the caret's whole selection with the collected elements.
        tableCaret.setSelectedElements(affectedElements);
    }

    /**
     * Returns the first non-null tooltip among the mapped views in the map's iteration order. A
     * view that throws is logged and skipped.
     */
    private static String findToolTip(Map<View, Shape> viewAllocations, Point mouseLoc) {
        String tt = null;
        final Iterator<Map.Entry<View, Shape>> entries = viewAllocations.entrySet().iterator();
        while (tt == null && entries.hasNext()) {
            try {
                final Map.Entry<View, Shape> entry = entries.next();
                final View via = entry.getKey();
                final Rectangle alloc = ViewUtils.toRectangle(viewAllocations.get(via));
                tt = via.getToolTipText(mouseLoc.x, mouseLoc.y, alloc);
            } catch (Throwable throwable) {
                log.error("Error getting ToolTip text from view", throwable);
            }
        }
        return tt;
    }

    /**
     * Returns the cursor for the element at mpos and may set overImage, linkHover, horizontalDrag
     * and verticalDrag as side effects.
     */
    private Cursor resolveCursor(MouseEvent e, int mpos,
            View vref, Map<View, Shape> viewAllocations,
            Point mouseLoc, HTMLEditorKit kit, Element lelem) {
        final AttributeSet attr = lelem.getAttributes();
        overImage = attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG;
        List<CursorChangeView> cursorViews;
        // A linked image, or a view with no CursorChangeView ancestors, is resolved here. Because
        // this branch returns, cursorViews has always been assigned by the time the code after it
        // runs.
        if ((attr.getAttribute(HTML.Tag.A) != null) && overImage
                || (cursorViews = ViewUtils.findAncestorsOfType(vref, CursorChangeView.class)).isEmpty()) {
            JTextComponent comp = (JTextComponent) vref.getContainer();

            // The kit's default cursor is the baseline. The selection check below compares against
            // it by identity.
            Cursor resolved = kit.getDefaultCursor();

            // Resolve cursor from views
            final Cursor viewResolved = findViewCursor(e, mpos, mouseLoc, viewAllocations);
            // A cursor from an Annotatable view takes priority over link, image and table-edge
            // cursors.
            if (viewResolved != null) {
                resolved = viewResolved;
            } else {

                // Also stored in the field so that mouseClicked can act on it.
                boolean linkHover = resolveLinkHover(lelem, e);

                this.linkHover = linkHover;
                if (linkHover) {
                    resolved = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                } else if (overImage || (attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.COMMENT)) {
                    resolved = Cursor.getDefaultCursor();
                } else if (ContentEditableChecker.isEditableAt((EditorDocument) vref.getDocument(), mpos)) {
                    while (vref != null && !(vref instanceof TableView)) {
                        vref = vref.getParent();
                    }
                    if (vref != null) {
                        final TableView tv = (TableView) vref;
                        final Shape alloc = viewAllocations.get(vref);
                        final Rectangle bounds;

                        if (alloc == null) {
                            log.error("No allocation for view: " + vref);
                        } else {
                            // The table's bounds are adjusted for its caption and its top and left
                            // margins. With collapsed borders they are moved up one pixel.
                            bounds = alloc.getBounds();
                            tv.adjustForCaption(bounds);
                            final AttributeSet elemAttr = vref.getAttributes();
                            if (elemAttr.getAttribute(CSS.Attribute.MARGIN_TOP) != null) {
                                bounds.y += parseLength(elemAttr, CSS.Attribute.MARGIN_TOP);
                            }
                            if (elemAttr.getAttribute(CSS.Attribute.MARGIN_LEFT) != null) {
                                bounds.x += parseLength(elemAttr, CSS.Attribute.MARGIN_LEFT);
                            }
                            if ("collapse".equals(elemAttr.getAttribute(CssAttributes.borderCollapse))) {
                                bounds.y--;
                            }
                            if (bounds.contains(mouseLoc)) {
                                // The top edge is a narrow band. With bounds.y = 100, only y = 102
                                // or 103 passes both tests, giving the down arrow and a column
                                // selection.
                                if ((mouseLoc.y <= bounds.y + 3) && (mouseLoc.y - 1) > bounds.y) {
                                    resolved = downArrowCursor.get();
                                    verticalDrag = true;
                                } else {
                                    // Within the bounds, an x up to bounds.x + 3 counts as the
                                    // left edge, giving the right arrow and a row selection.
                                    if (mouseLoc.x <= bounds.x + 3) {
                                        resolved = rightArrowCursor.get();
                                        horizontalDrag = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // over the current selection nothing else claimed the cursor, so use the default arrow
            if (resolved == kit.getDefaultCursor()) {
                // The range is half-open, so a pointer at the selection end is outside it. Inside
                // it, the arrow is used only if the selection's drawn shape contains the pointer.
                if ((mpos >= comp.getSelectionStart()) && (mpos < comp.getSelectionEnd())) {
                    try {
                        final Shape shape =
                                comp.getUI().getRootView(comp).modelToView(
                                        comp.getSelectionStart(),
                                        Position.Bias.Forward,
                                        comp.getSelectionEnd(),
                                        Position.Bias.Forward,
                                        ((EditLivePane) comp).getTextBounds());
                        if (shape != null && shape.contains(mouseLoc)) {
                            resolved = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                        }
                    } catch (BadLocationException ex) {
                        // If the selection shape cannot be computed, the default cursor stays.
                        log.debug("Failed to get selection bounds.", ex);
                    }
                }
            }
            return resolved;
        }
        // The cursor comes from the last entry in the list returned by findAncestorsOfType.
        final int LAST = cursorViews.size()-1;
        return cursorViews.get(LAST).getCursorForView();
    }

    /**
     * Decides whether the element's link counts as a clickable link for the current modifier keys.
     */
    private boolean resolveLinkHover(Element lelem, MouseEvent e) {
        final EditorDocument doc = (EditorDocument) lelem.getDocument();
        final AttributeSet link = (AttributeSet) lelem.getAttributes().getAttribute(HTML.Tag.A);
        final boolean linkHover;
        if (link != null && link.getAttribute(HTML.Attribute.HREF) != null) {
            String href = (String) link.getAttribute(HTML.Attribute.HREF);
            // A link is editable only when the document can be updated and content is editable at
            // the element's start offset.
            final boolean editable = doc.canUpdate() &&
                    ContentEditableChecker.isEditableAt(doc, lelem.getStartOffset());
            if (editable) {
                // an editable link only acts as a link with the platform modifier key held
                // or when it is marked as clickable
                final AttributeSet elemAttr = lelem.getAttributes();
                AttributeSet anchor;
                // Alt is the modifier on Mac and Ctrl elsewhere; an ephoxclickable attribute on
                // the anchor needs no key.
                if (!(elemAttr != null
                        && elemAttr.getAttribute(HTML.Tag.A) != null
                        && (anchor = (AttributeSet) elemAttr.getAttribute(HTML.Tag.A))
                                .getAttribute(HTML.Attribute.HREF) != null
                        && (EditorUtils.isMac(RuntimePlatform.platform) && e.isAltDown()
                            || !EditorUtils.isMac(RuntimePlatform.platform) && e.isControlDown()
                            || anchor.getAttribute("ephoxclickable") != null))) {
                    // An editable link without the modifier or marker is never a hover, whatever
                    // the license state.
                    return false;
                }
            }
            // External links need a context that is licensed, or no context at all. In-document
            // anchors starting with "#" always qualify.
            linkHover = (context == null || !context.isUnlicensed() || href.startsWith("#"));
        } else {
            linkHover = false;
        }
        return linkHover;
    }

    /**
     * Returns the first non-null cursor from an Annotatable view among the mapped views. A view
     * that throws is logged and skipped.
     */
    private static Cursor findViewCursor(MouseEvent e, int mpos,
            Point mouseLoc, Map<View, Shape> viewAllocations) {
        Cursor resolved = null;
        final Iterator<Map.Entry<View, Shape>> entries = viewAllocations.entrySet().iterator();
        while (resolved == null && entries.hasNext()) {
            try {
                final Map.Entry<View, Shape> entry = entries.next();
                final View via = entry.getKey();
                if (via instanceof Annotatable) {
                    final Rectangle alloc = ViewUtils.toRectangle(viewAllocations.get(via));
                    resolved = ((Annotatable) via).getCursorFor(e, mpos, mouseLoc, alloc);
                }
            } catch (Throwable throwable) {
                log.error("Error getting cursor from view", throwable);
            }
        }
        return resolved;
    }

    /**
     * Rounds the parsed length to the nearest whole pixel, so a value of 10.6 becomes 11.
     */
    private static int parseLength(AttributeSet attributes, CSS.Attribute key) {
        return Math.round(CssLengthValue.parse(attributes.getAttribute(key).toString()).getValue());
    }
}
