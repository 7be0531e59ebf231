package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * A JPopupMenu that, when it holds more items than are shown at once, adds a scroll bar
 * that moves the overflowing items into view, driven by the bar or the mouse wheel.
 * The scroll position resets with each 'show' call.
 */
public final class ScrollablePopupMenu extends JPopupMenu {

  private static final int minimumScrollableThreshold = 20;

  /**
   * Builds the popup and wires it up; the scroll bar is added before any item so that it always
   * sits at index 0, which remove, removeAll and computeLayout all rely on.
   */
  public static ScrollablePopupMenu create() {
    final ScrollablePopupMenu result = new ScrollablePopupMenu();

    final ScrollablePopupMenu popup = result; // effectively final for capture
    // Layout is computed from the item list alone, so the add/remove hooks have nothing to track;
    // preferred and minimum sizes are the same.
    result.setLayout(new LayoutManager() {
      public final void addLayoutComponent(final String name, final Component comp) {}
      public final void removeLayoutComponent(final Component comp) {}
      public final Dimension preferredLayoutSize(final Container parent) { return computeLayout(popup, popup.scrollBar).preferredSize; }
      public final Dimension minimumLayoutSize(final Container parent) { return preferredLayoutSize(parent); }
      public final void layoutContainer(final Container parent) {
        final LayoutResult r = computeLayout(popup, popup.scrollBar);
        for (final Pair<Component,IntRect> m : r.itemBounds)
          m.first.setBounds(m.second.toRectangle());
        for (final IntRect m : r.scrollBarBounds)
          popup.scrollBar.setBounds(m.toRectangle());
      }
    });

    final JScrollBar scrollBar = result.scrollBar; // effectively final for capture
    // Any change of the scroll value re-runs the layout, which shifts every item up by the new
    // value.
    result.scrollBar.addAdjustmentListener(new AdjustmentListener() {
      public final void adjustmentValueChanged(final AdjustmentEvent e) { popup.doLayout(); }
    });
    result.add(scrollBar); // scroll bar is always first item in popup

    // The wheel moves the bar by whole items for unit scrolls and by one page otherwise; the event
    // is consumed even when the bar is hidden, so it never reaches a parent.
    result.addMouseWheelListener(new MouseWheelListener() {
      public final void mouseWheelMoved(final MouseWheelEvent e) {
        if (scrollBar.isVisible()) {
          final int delta;
          if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
            delta = e.getUnitsToScroll() * scrollBar.getUnitIncrement();
          else
            delta = e.getWheelRotation() > 0 ? scrollBar.getBlockIncrement() : -scrollBar.getBlockIncrement();
          // JScrollBar clamps the value to its range, so overshooting at either end is harmless.
          scrollBar.setValue(scrollBar.getValue() + delta);
        }
        e.consume();
      }
    });
    return result;
  }

  private final JScrollBar scrollBar = new JScrollBar();
  private ScrollablePopupMenu() { //superclass constructor
    super(null);
  }

  @Override
  protected final void addImpl(final Component comp, final Object constraints, final int index) {
    final ScrollablePopupMenu popup = this; // effectively final for capture
    // Each button added gets a listener that scrolls it into view once it is armed, for example by
    // keyboard navigation; other components are added unchanged.
    for (final AbstractButton m : TypeCasts.castOrEmpty(comp, AbstractButton.class)) {
      final AbstractButton target = m;
      target.addChangeListener(new ChangeListener() {
        public final void stateChanged(final ChangeEvent e) {
          final ButtonModel model = target.getModel();
          if (model.isArmed()) {
            final LayoutResult layout = computeLayout(popup, scrollBar);
            // Item bounds already include the scroll shift, so positions are measured relative to
            // the first item to get scroll-space offsets.
            final int topItemY = layout.itemBounds.isEmpty() ? 0 : layout.itemBounds.get(0).second.getY();

            // bring the armed item into view
            for (final Integer newScrollValue : computeScrollTarget(IntRect.fromRectangle(target.getBounds()), topItemY, layout.shownHeight, scrollBar.getValue()))
              scrollBar.setValue(newScrollValue);
          }
        }
      });
    }
    super.addImpl(comp, constraints, index);
  }

  @Override
  public final void remove(final int index) {
    // Index 0 is always the scroll bar.
    if (index == 0) throw new IllegalArgumentException("Scroll bar cannot be removed.");
    super.remove(index);
  }

  @Override
  public final void remove(final Component component) {
    if (component == scrollBar) throw new IllegalArgumentException("Scroll bar cannot be removed.");
    super.remove(component);
  }

  @Override
  public final void removeAll() {
    super.removeAll();
    // Re-adding keeps the invariant that the scroll bar is the first child after clearing.
    add(scrollBar); // always have the scroll bar first
  }

  @Override
  public final void show(final Component invoker, final int x, final int y) {
    // Scrolling only starts when there are more than minimumScrollableThreshold items; with
    // exactly 20 the bar stays hidden.
    final int editComponentsCount = getComponentCount() - 1; // minus the scroll bar
    final boolean isVisible = minimumScrollableThreshold < editComponentsCount;
    scrollBar.setVisible(isVisible);
    if (isVisible) {
      // Visibility must be set before computing the layout, because computeLayout reads the bar's
      // visibility to decide the width and scroll offset.
      final LayoutResult layout = computeLayout(this, scrollBar);
      // set up the scroll bar
      scrollBar.setUnitIncrement(layout.itemBounds.isEmpty() ? 1 : layout.itemBounds.get(0).second.getHeight()); // 1px if there are no items...
      // Value resets to 0 on each show; extent is the shown height and max the total height, so
      // the value ranges over 0..allHeight-shownHeight.
      scrollBar.setValues(
        0,                          // value
        layout.shownHeight,         // visible space
        0,                          // min
        layout.allHeight            // max
      );
      scrollBar.setBlockIncrement(scrollBar.getVisibleAmount());
    }
    super.show(invoker, x, y);
  }

  /**
   * Returns the scroll value that makes the component fully visible, or nothing if it already is.
   * Example: top offset 500, height 25, current 0, shown 400 gives overflow 125, so the target is
   * 125. An item taller than the shown area is aligned to its bottom edge.
   */
  public static Maybe<Integer> computeScrollTarget(final IntRect componentBounds, final int topItemY, final int shownHeight, final int currentScrollValue) {
    if (componentBounds != null) { // if null, scroll should not be moved
      final int top = componentBounds.getY() - topItemY;
      // An item above the view is aligned to the top edge.
      if (top < currentScrollValue) // starts above the visibility section.
        return Maybe.some(top);
      final int overflow = top + componentBounds.getHeight() - currentScrollValue - shownHeight;
      if (overflow > 0) // is non-positive if it ends within the visibility section
        return Maybe.some(currentScrollValue + overflow);
    }
    return Maybe.empty();
  }

  /**
   * Result of computeLayout; equality compares all fields so layouts can be checked in tests.
   */
  public static final class LayoutResult {
    public final int shownHeight;                            // this part isn't scrolled out of view
    public final int allHeight;                              // all items, including the overflow
    public final Dimension preferredSize;                    // the whole popup menu
    public final List<Pair<Component,IntRect>> itemBounds;   // always in order
    public final Maybe<IntRect> scrollBarBounds;

    public LayoutResult(final int shownHeight, final int allHeight, final Dimension preferredSize, final List<Pair<Component,IntRect>> itemBounds, final Maybe<IntRect> scrollBarBounds) {
      ArgumentCheck.requireNonNull(preferredSize);
      ArgumentCheck.requireNonNull(itemBounds);
      ArgumentCheck.requireNonNull(scrollBarBounds);
      this.shownHeight = shownHeight;
      this.allHeight = allHeight;
      this.preferredSize = preferredSize;
      this.itemBounds = itemBounds;
      this.scrollBarBounds = scrollBarBounds;
    }

    public final boolean equals(final Object obj) {
      if (obj instanceof LayoutResult) {
        final LayoutResult b = (LayoutResult) obj;
        final LayoutResult a = this;
        return (a.shownHeight == b.shownHeight) &&
                (a.allHeight == b.allHeight) &&
                (a.preferredSize.equals(b.preferredSize))  &&
                (a.itemBounds.equals(b.itemBounds)) &&
                (a.scrollBarBounds.equals(b.scrollBarBounds));
      }
      else return false;
    }

    public final String toString() { // lists only the bounds of the items
      final StringBuilder b = new StringBuilder();
      b.append('[');
      appendField(b, "shownItemsHeight", shownHeight, true);
      appendField(b, "allItemsHeight", allHeight, false);
      appendField(b, "prefLayoutSize", preferredSize, false);
      final StringBuilder bounds = new StringBuilder();
      bounds.append('[');
      boolean first = true;
      for (final Pair<Component,IntRect> m : itemBounds) {
        if (first) first = false;
        else bounds.append(',');
        bounds.append(m.second);
      }
      bounds.append(']');
      appendField(b, "itemBoundsList", bounds, false);
      appendField(b, "scrollBarBoundsO", scrollBarBounds, false);
      b.append(']');
      return b.toString();
    }

    private static void appendField(final StringBuilder b, final String name, final Object value, final boolean first) {
      if (!first) b.append(',');
      b.append(name).append('=').append(value);
    }
  }

  /**
   * Lays out a popup menu where the first item is a scroll bar, and which allows scrolling of the following items via that bar.
   * @param popup A scrolling popup menu created by this class
   * @param scrollBar The same instance of the scroll bar that is still contained within the popup menu
   * @return the sizes and bounds of the items and of the scroll bar
   */
  public static LayoutResult computeLayout(final ScrollablePopupMenu popup, final JScrollBar scrollBar) {

    // Skips the scroll bar at index 0 and any hidden items; an empty popup gives an empty list.
    final List<Component> items = Lists.filter(new Mapper<Component, Boolean>() {
      public final Boolean apply(final Component operand) {
        return operand.isVisible();
      }
    }, Lists.tail(Arrays.asList(popup.getComponents())).orValue(Collections.<Component>emptyList()));

    int widestItem = 0;
    int count = 0;
    int shownItemsHeight = 0;
    int allItemsHeight = 0;
    for (final Component item : items) {
      final Dimension size = item.getPreferredSize();
      if (size.width > widestItem)
        widestItem = size.width;
      // Only the first minimumScrollableThreshold items count toward the visible height, so the
      // popup never grows taller than those 20 items; the rest are added to allItemsHeight after
      // the loop.
      if (count < minimumScrollableThreshold) {
        shownItemsHeight += (size.height);
        count++;
      }
      else
        allItemsHeight += (size.height);
    }
    allItemsHeight += shownItemsHeight;
    final boolean scrollBarVisible = scrollBar.isVisible();
    final int scrollValue = scrollBarVisible ? scrollBar.getValue() : 0;
    final int scrollBarWidth = scrollBarVisible ? scrollBar.getPreferredSize().width : 0;
    final Insets i = popup.getInsets();
    // Every item gets the width of the widest one, with the bar to its right.
    final int popupWidth = widestItem + scrollBarWidth + i.left + i.right;
    final int popupHeight = shownItemsHeight + i.top + i.bottom;
    final Dimension preferredSize = new Dimension(popupWidth, popupHeight);
    final List<Pair<Component,IntRect>> itemBounds = new LinkedList<Pair<Component,IntRect>>();

    // Items above the viewport get negative y values and are clipped by the popup.
    final int left = i.left; int top = i.top - scrollValue; // items are shifted up by the scroll value, possibly out of the viewable range
    for (final Component item : items) {
      final int height = item.getPreferredSize().height;
      itemBounds.add(Pair.of(item, IntRect.of(left, top, widestItem, height)));
      top += height;
    }
    final Maybe<IntRect> scrollBarBounds;
    if (scrollBarVisible)
      scrollBarBounds = Maybe.some(IntRect.of(left + widestItem, i.top, scrollBarWidth, shownItemsHeight));
    else
      scrollBarBounds = Maybe.empty();
    return new LayoutResult(shownItemsHeight, allItemsHeight, preferredSize, itemBounds, scrollBarBounds);
  }
}
