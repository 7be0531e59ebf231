/*
 * Floats a toolbar over a text pane near a target rectangle, usually an element's view bounds set
 * through updateBounds. showToolbar places the panel around the target and starts listening to
 * both scroll bars so scrolling repositions it, then scrolls it into view and shows it on the
 * event queue. hideToolbar stops listening and hides the panel on the event queue. positionNear
 * keeps x inside the visible area and the target's horizontal span, mirrored for right-to-left,
 * and puts the panel above the target when there is room, else below. targetBounds and
 * visibleBounds record the last placement for later repositioning.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class InlineToolbarPanel extends JPanel implements InlineToolbar {

    private final ScrollPaneChangeMonitor scrollMonitor;
    private final boolean placeAbove;
    private final JTextPane textPane;
    private final ViewManager viewManager;
    private final StyleSettings settings;

    /**
     * Read on every placement, so the top padding may change between calls. It must not yield
     * null, because the value is unboxed in arithmetic.
     */
    private final Thunk<Integer> topMargin;

    /**
     * Set only by positionNear. repositionAtCurrentPoint does nothing until both this and
     * targetBounds are set.
     */
    private Rectangle visibleBounds;
    private Rectangle targetBounds;
    /**
     * Reused by getToolbarBounds so no new rectangle is made on each call; callers receive this
     * shared instance.
     */
    private Rectangle cachedBounds;

    public InlineToolbarPanel(final ViewManager viewManager, final JTextPane textPane, final boolean placeAbove, final JScrollPane parent, final StyleSettings settings, final List<JComponent> items, final Thunk<Integer> topMargin) {
        this.topMargin = topMargin;
        Checks.requireNonNull(viewManager);
        Checks.requireNonNull(textPane);
        Checks.requireNonNull(parent);
        Checks.requireNonNull(settings);
        Checks.requireNonNull(items);

        this.viewManager = viewManager;
        this.textPane = textPane;
        this.placeAbove = placeAbove;
        // install returns the monitor detached, so scroll changes are heard only after showToolbar
        // attaches it.
        this.scrollMonitor = ScrollPaneChangeMonitor.install(parent, Dispatch.wrapConsumer(new ValueConsumer() {
            @Override
            public void accept(final Object ignored) {
                repositionAtCurrentPoint();
            }
        }));
        ComponentFactory.applyOrientation((Component) this);
        this.settings = settings;

        ComponentSetup.addAll(this, items);

        setVisible(false);
        setCursor(Cursor.getDefaultCursor());
        setBorder(BorderFactory.createLineBorder(ToolbarStyles.borderColor, 1));
        setBackground(ToolbarStyles.backgroundColor);

        if (this.settings.useCapsuleStyle) {
            setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        }

        setSize(getPreferredSize());

        // A toolbar with no items is never added to the text pane.
        if (getComponentCount() > 0) {
            textPane.add(this);
        }
        // targetBounds is still null and the panel already invisible, so this schedules nothing.
        hideToolbar();

        // Clicks on the panel are marked consumed, so later handlers that check isConsumed ignore
        // them.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                e.consume();
            }
        });
    }

    @Override
    public Insets getInsets() {
        // Capsule style uses fixed 5-pixel insets in place of those from the line border.
        if (settings.useCapsuleStyle) return ToolbarStyles.insets;
        return super.getInsets();
    }

    @Override
    public void repositionAtCurrentPoint() {
        // Before the first placement there is nothing to move, but the panel is still revalidated.
        if ((targetBounds != null) && (visibleBounds != null)) {
            positionNear(targetBounds);
        }
        revalidate();
    }

    private void positionNear(Rectangle bound) {
        Rectangle visRect = textPane.getVisibleRect();
        Rectangle totalRect = textPane.getBounds();
        int x;
        int y;

        // Size is refreshed first because toolbarWidth and height below are read from it.
        setSize(getPreferredSize());

        if (visRect == null) {
            x = 0;
            y = 0;
        } else {
            int toolbarWidth = this.getWidth();
            int visRectLeft = visRect.x;
            int visRectRight = visRect.x + visRect.width;
            int boundLeft = (int) bound.getX();
            int boundRight = (int) (bound.getX() + bound.getWidth());


            // Example: visible right edge 500, toolbar 100, target 300 to 450 (wider than the
            // toolbar). rightOverflow is 300 > 400, false, and leftOverflow is 450 > 500, false.
            // The last branch then gives x = 350, aligning the right edges.
            if (AlignUtils.isRtlComponent(this)) {
                boolean rightOverflow = boundLeft > (visRectRight - toolbarWidth);
                boolean leftOverflow = boundRight > visRectRight;

                boolean boundIsSmallerThanToolbar = (int) bound.getWidth() < toolbarWidth;

                // The target runs past the visible right edge yet starts far enough left, so the
                // toolbar is pinned 5 pixels inside that edge.
                if (leftOverflow && !boundIsSmallerThanToolbar && !rightOverflow) {
                    x = (visRectRight - toolbarWidth) - 5;
                } else if ((rightOverflow && !boundIsSmallerThanToolbar) ||
                        ((boundRight - toolbarWidth) < visRectLeft && boundIsSmallerThanToolbar)) {
                    // Hang the toolbar off the left edge of the bounds.
                    x = boundLeft;
                } else {
                    // Hang the toolbar off the right edge of the bounds
                    // to align the right edges.
                    x = boundRight - toolbarWidth;
                }
            } else {
                // Starts at the target's left edge, kept 5 pixels inside both visible edges, then
                // clamps into the target's span. Example: visible 0 to 800, target 100 to 300,
                // width 150 gives x = min(100, 645) = 100. The span allows 100 to 150, so x stays
                // 100.
                x = Math.min(boundLeft, (visRectRight - toolbarWidth) - 5);
                x = Math.max(x, visRectLeft + 5);
                int minX, maxX;
                // A toolbar wider than its target may slide from flush-right to flush-left with
                // it; a narrower one must stay within it.
                if (toolbarWidth > (int) bound.getWidth()) {
                    minX = (int) (bound.getX() + bound.getWidth() - toolbarWidth);
                    maxX = (int) (bound.getX());
                } else {
                    minX = (int) bound.getX();
                    maxX = (int) (bound.getX() + bound.getWidth() - toolbarWidth);
                }

                x = Math.max(Math.min(x, maxX), minX);
                // This last clamp keeps x at least 5 pixels from the pane's own left edge, even
                // when that lies outside the visible area.
                x = Math.max(x, 5);
            }

            int height = this.getHeight();
            // The first choice is 5 pixels above the target's top.
            y = (int) bound.getY() - 5 - height;

            // Determine whether the area is scrolled off, fix it

            Integer topDownwardsPadding = topMargin.get();
            // If y would pass the top padding, the toolbar flips below the target, limited to the
            // visible bottom. Example of the other case: padding 0, visible top 200, height 30,
            // target y 220 and height 20 give y = 185, which is under minAbsY 205. y then becomes
            // min(205, 210) = 205.
            if (placeAbove) {
                int minAbsY = visRect.y + 5 + topDownwardsPadding;
                int maxAbsY = ((int) bound.getY() + (int) bound.getHeight()) - height;
                if (y < topDownwardsPadding) {
                    //  We have exceeded the limit in the upwards direction. Start placing
                    // the toolbar below the selection.
                    int maxY = visRect.y + visRect.height - 5 - height;
                    y = (int) bound.getY() + (int) bound.getHeight() + 5;
                    y = Math.min(y, maxY);
                } else {
                    if (y < minAbsY) y = Math.min(minAbsY, maxAbsY);
                }
            } else {
                // Without placeAbove, only the pane's top padding triggers a flip below; the
                // visible area is not considered.
                if (y < topDownwardsPadding) y = (int) bound.getY() + (int) bound.getHeight() + 5;
            }

            // Clamps y to the pane: no lower than height plus 5 from its bottom, and no higher
            // than 5 plus padding from its top. The top limit wins when the pane is too short for
            // both.
            y = Math.max(Math.min(y, totalRect.height - height - 5), 5 + topDownwardsPadding);

        }

        setLocation(x, y);
        // Recording the placement enables repositionAtCurrentPoint and lets hideToolbar know a
        // show may be pending.
        targetBounds = bound;
        visibleBounds = visRect;
    }

    public Rectangle getToolbarBounds() {
        // getBounds fills the cached rectangle in place, so a new one is made only on the first
        // call.
        cachedBounds = getBounds(cachedBounds);
        if (targetBounds != null) {
            // Once placed, x becomes the smaller of the visible left edge and 5 pixels left of the
            // toolbar. The width stays the toolbar's.
            cachedBounds.x = Math.min(textPane.getVisibleRect().x, getX() - 5);
        }
        return cachedBounds;
    }

    @Override
    public void hideToolbar() {
        if (isVisible() || targetBounds != null) {
            // Detaching and hiding run later on the event thread, so they follow any show already
            // queued; a toolbar with a target may have such a show queued while not yet visible.
            Dispatch.runLater(new ThunkAction() {
                @Override
                public void run() {
                    scrollMonitor.detach();
                    setVisible(false);
                }
            });
        }
    }

    @Override
    public void showToolbar() {
        // Without a target nothing is placed; the queued step below still scrolls to the current
        // bounds but leaves the panel hidden.
        if (targetBounds != null) {
            scrollMonitor.attach();
            positionNear(targetBounds);
        }
        Dispatch.runLater(new ThunkAction() {
            @Override
            public void run() {
                // Runs on the event queue after positioning, so scrolling uses the bounds just
                // set. The target is checked again because it may have been cleared in the
                // meantime.
                textPane.scrollRectToVisible(getToolbarBounds());
                if (targetBounds != null) {
                    setVisible(true);
                }
            }
        });
    }

    @Override
    public void setBounds(final Rectangle b) {
        // Only this Rectangle overload records a target; setLocation and the four-int setBounds do
        // not.
        targetBounds = b;
        super.setBounds(b);
    }

    @Override
    public void updateBounds(final Element newView) {
        // Only stores the target, and null clears it. Nothing moves until showToolbar or
        // repositionAtCurrentPoint runs, and without a target showToolbar leaves the panel hidden.
        Rectangle bounds = (newView == null) ? null : getElementBounds(newView);

        this.targetBounds = bounds;
    }

    /**
     * Returns the bounds of the element's view, or null if it has no allocation.
     */
    private Rectangle getElementBounds(final Element newView) {
        final Shape allocation;
        if (ElementUtils.getTag(newView) == HTML.Tag.TABLE) {
            // We want the bounds of the non insets area of the table.
            final ViewInfo info = viewManager.getViewInfo(newView);
            allocation = (info == null) ? null : info.getInsideAllocation();
        } else {
            // Other elements use their view's whole allocation. Either route yields null when
            // there is no view info or allocation.
            allocation = viewManager.getViewAllocationFor(newView);
        }

        return (allocation == null) ? null : allocation.getBounds();
    }
}
