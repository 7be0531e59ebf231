/*
 * A narrow margin beside the editor that draws a bar next to each vertical stretch of text touched
 * by tracked operations. Hovering over a bar shows a tooltip describing the operations on that
 * row. attach hooks the bar to an editor and refreshes it at once. Operation change events, editor
 * revalidation and the first paint each queue refreshTask through Dispatch.runLater. refreshTask
 * rebuilds the markers from the operation manager, merging overlapping ones, then repaints. After
 * detach, painting and refreshing stop and the preferred size is zero.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

public class OperationMarginBar extends StyledLabel implements OperationListener, ActionListener {
    private static final Log log = LogFactory.getLog(OperationMarginBar.class);
    private static Color markerColor = Color.black;
    /**
     * Set by the first paint that has an editor, so that paint queues only one refresh.
     */
    private boolean registered;
    EditLivePane editor;
    private final OperationManager operationManager;
    /**
     * Rebuilt by rebuildMarkers and read by paint and getToolTipText.
     */
    private List<MarginLine> markers = new ArrayList<MarginLine>(0);

    public OperationMarginBar(OperationManager operations, StyleSettings settings) {
        operationManager = operations;
        if (settings.trackChangesMarginBackground)
            setBackground(new Color(0xe0dfe3));
        // A non-null tooltip text registers the component with Swing's tooltip manager, so
        // getToolTipText(MouseEvent) is asked for each mouse position.
        setToolTipText("");
        setOpaque(true);
    }

    public final void attach(EditLivePane editor) {
        this.editor = editor;
        // Editor revalidation then reaches actionPerformed, which queues a refresh.
        this.editor.setRevalidateListener((ActionListener) this);
        setSize(getPreferredSize());
        // Runs the refresh directly on the calling thread rather than queueing it.
        refreshTask.run();
    }

    public final void detach() {
        if (editor != null) {
            editor = null;
            // Collapses the width to zero but keeps the current height.
            setSize(0, getHeight());
        }
    }

    public Dimension getPreferredSize() {
        if (editor == null)
            return new Dimension(0, 0);
        else
            return new Dimension(10, editor.getHeight());
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (editor == null) {
            return;
        } else {
            // records the fact that we have displayed this info, so it can be updated live
            if (!registered) {
                registered = true;
                Dispatch.runLater(refreshTask);
            }
            // Only the strip matching the editor's visible rectangle is cleared before the markers
            // are drawn over it.
            GraphicsUtil.fillRectangleColor(g, 0, editor.getVisibleRect().y, getWidth(), editor.getVisibleRect().height, getBackground());
            g.setColor(markerColor);
            for (final MarginLine marker : markers) {
                GraphicsUtil.fillRectangle(g, 5, marker.getTop(), 2, marker.getHeight());
            }
        }
    }

    /**
     * The editor must be non-null, which refreshTask checks before calling. The lock on the
     * manager keeps the operation list steady for the whole scan.
     */
    protected final synchronized void rebuildMarkers() {
        markers.clear();
        synchronized (operationManager) {
            for (final Operation op : operationManager.getOperations()) {
                try {
                    // operation is hanging of the end, catch before we get exception
                    if (op.getEndAffectedRange() > editor.getLorvoriaDocument().getLength()) {
                        continue;
                    }
                    Rectangle s = editor.modelToView(op.getStartAffectedRange());
                    // The end offset is exclusive, so the last affected character is at end - 1. A
                    // range of 10 to 15 maps the rectangles of characters 10 and 14.
                    Rectangle e = editor.modelToView(op.getEndAffectedRange() - 1);
                    // An operation is skipped if either end has no view rectangle.
                    if (s == null || e == null) {
                        continue;
                    }
                    final MarginLine marker = MarginLine.fromRectangles(s, e);
                    // skip markers that were already added
                    if (markers.contains(marker)) {
                        continue;
                    }
                    // A new marker merges into the first existing marker it overlaps or touches.
                    // Bars 10–30 and 25–50 become one bar from 10 to 50.
                    boolean added = true;
                    for (final MarginLine m : markers) {
                        if (m.intersectsLine(marker)) {
                            m.setLine(0, Math.min(m.getY1(), marker.getY1()), 0, Math.max(m.getY2(), marker.getY2()));
                            added = false;
                            break;
                        }
                    }
                    // if nothing was found intersecting the marker, add it to the list.
                    if (added)
                        markers.add(marker);
                } catch (BadLocationException e) {
                    // unable to resolve the models to view.
                    // continue on and attempt to resolve others.
                    log.debug("doc length was " + editor.getLorvoriaDocument().getLength() + ", Unable to add markers for operation " + op, e);
                }
            }
        }
    }

    public void operationChangeEvent(OperationEvent e) {
        // there were some changes to the list of ops.  Refetch it and rebuild our markers
        Dispatch.runLater(refreshTask);
    }

    public String getToolTipText(MouseEvent e) {
        final int y = e.getY();
        MarginLine test = null;
        for (final MarginLine marker : markers) {
            // Takes the first marker covering the mouse row, with both ends inclusive.
            if (marker.getTop() <= y && (marker.getTop() + marker.getHeight()) >= y) {
                test = marker;
                break;
            }
        }
        // Outside every marker the component's default tooltip applies.
        if (test == null)
            return super.getToolTipText(e);
        // Takes the model offsets at the left and right edges of that row, widens the range by one
        // each way, and describes the operations to render there.
        int start = editor.viewToModel(new Point(0, y));
        int end = editor.viewToModel(new Point(editor.getWidth(), y));
        return OperationMerger.describeOperations(operationManager.getOperationsToRenderInRange(start - 1, end + 1));
    }

    public void actionPerformed(ActionEvent event) {
        Dispatch.runLater(refreshTask);
    }

    // rebuilds the markers and repaints the visible part of the margin
    private final ThunkAction refreshTask = new ThunkAction() {
        @Override
        public final void run() {
            // Does nothing once detached.
            if (editor != null) {
                rebuildMarkers();

                final Rectangle visibleRect = editor.getVisibleRect();
                final int x = getX();
                final int y = visibleRect.y;
                final int width = getWidth();
                final int height = visibleRect.height;
                // Uses this bar's x with the editor's visible y and height, the same strip that
                // paint fills.
                repaint(x, y, width, height);
            }
        }
    };

}
