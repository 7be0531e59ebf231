/*
 * Panel with no layout manager whose children are positioned by a LayoutPlanner. On each doLayout
 * it asks the planner for a layout at its current width and applies the result.
 * setBounds(Rectangle) notifies the registered listeners whenever the bounds differ from the last
 * ones it saw.
 */
package app.editor;

import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Panel whose children are positioned by a LayoutPlanner.
 */

public final class XPanel extends JPanel {

	private final LayoutPlanner planner;
	private final HandlerList<Mapper<IntRect, Unit>, IntRect> listeners = HandlerList.create();

	private IntRect lastBounds;

	public final void addListener(Effect<IntRect> listener) {
		listeners.add(listener);
	}

	private XPanel(LayoutPlanner planner) {
		// JPanel's constructor passes this null through the overridden setLayout, which accepts
		// it.
		super(null);
		this.planner = planner;
	}

	public static XPanel create(LayoutPlanner planner) {
		return new XPanel(planner);
	}

	public final LayoutPlanner getPlanner() {
		return planner;
	}

	@Override
    public final void setLayout(LayoutManager layout) {
		// Only null is accepted, so positioning cannot be handed to a standard layout manager.
		if (layout != null) {
			throw new IllegalArgumentException("XPanels don't use LayoutManagers");
		} else {
			super.setLayout(null);
		}
	}
	@Override
    public final void doLayout() {
		final LayoutResult layout = planner.layout(this, getWidth());
		LayoutUtil.apply(layout);
	}
	@Override
    public final void layout() {
		// Positioning is done in doLayout().
	}

	@Override
    public final void setBounds(Rectangle rectangle) {
		super.setBounds(rectangle);
		IntRect bounds = IntRect.fromRectangle(rectangle);
		if (!bounds.equals(lastBounds)) {
			lastBounds = bounds;
			listeners.dispatch(bounds);
		}
	}
}
