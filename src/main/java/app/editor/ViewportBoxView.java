/*
 * Lays out a flowing box whose width follows the visible width of an enclosing JViewport. While
 * the container's parent is a viewport, the view registers itself as that viewport's component
 * listener and keeps a weak reference to it. Each resize then triggers preferenceChanged, and
 * layoutMinorAxis caps the target span at the extent width. The listener is removed when the
 * container leaves the viewport or when the view loses its parent. Painting fills the background
 * over the whole container, skips box-model painting and then paints the floats of each paragraph
 * child. The top inset grows by a value supplied from outside.
 */
package app.editor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class ViewportBoxView extends FloatingFlowView implements
		ComponentListener {

	/**
	 * This value is evaluated again on every getTopInset call, so it can change without the view
	 * being rebuilt.
	 */
	private final Thunk<Integer> extraTopInset;
	/**
	 * Refers to the viewport this view listens to. It is null, or has been cleared, when no
	 * listener is registered.
	 */
	private Reference<Container> viewportRef;
	/**
	 * Holds the last visible width computed in layoutMinorAxis. It starts at MAX_VALUE so that the
	 * first resize event never matches it.
	 */
	private int availableWidth = Integer.MAX_VALUE;
	/**
	 * A single rectangle is reused on every paint call instead of allocating one per child.
	 */
	private final Rectangle childAllocation = new Rectangle();

	public ViewportBoxView(Element element, LoadTracker loadTracker,
			Thunk<Integer> pExtraTopInset) {
		super(element, loadTracker);
		extraTopInset = pExtraTopInset;
		final RowMetrics rowMetrics = new RowMetrics();
		setSpanHelper(rowMetrics);
	}

	@Override
	protected final BackgroundPainter createBackgroundPainter() {
		return new BackgroundPainter(this) {

			private final Rectangle bounds = new Rectangle();

			@Override
			public final void paint(final Graphics g, final Shape a) {
				bounds.x = 0;
				bounds.y = 0;
				// The background covers the entire host component and ignores the allocation
				// passed in.
				bounds.width = ViewportBoxView.this.getContainer().getWidth();
				bounds.height = ViewportBoxView.this.getContainer().getHeight();
				super.paint(g, bounds);
			}
		};
	}

	@Override
	protected SizeRequirements calculateMajorAxisRequirements(final int axis,
			final SizeRequirements r) {

		final RowMetrics spanHelper = ViewUtils.getEnclosingContext(this);
		return calculateRequirementsWithFloats(axis, r, spanHelper);
	}

	@Override
	protected final SizeRequirements calculateRequirementsWithFloats(
			final int axis, final SizeRequirements r, final RowMetrics spanHelper) {

		final SizeRequirements requirements = super
				.calculateRequirementsWithFloats(axis, r, spanHelper);
		// With no upper bound, a parent can stretch this box to any size along the axis.
		requirements.maximum = Integer.MAX_VALUE;
		return requirements;
	}

	@Override
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets,
			int[] spans) {

		final Container container = getContainer();

		Container viewport = null;
		if (container != null) {
			viewport = container.getParent();
		}

		if (viewport instanceof JViewport) {

			// listen to the viewport so the layout follows its visible width
			if (invalidateLayout()) {
				// If no live viewport is recorded, a listener is registered and the viewport is
				// remembered. If the recorded one differs from the current viewport, the listener
				// is removed from the recorded one.
				viewport.addComponentListener(this);
				viewportRef = new WeakReference<Container>(viewport);

			} else if (viewportRef.get() != viewport) {

				final JComponent ref = (JComponent) viewportRef.get();
				if (ref != null) {
					ref.removeComponentListener(this);
				}
			}

			final Insets insets = container.getInsets();
			// For example, an extent width of 800, a container left inset of 4 and a view left
			// inset of 10 give 786; a target span of 1000 is then cut to 786. A non-positive
			// result falls back to the full target span.
			availableWidth = ((JViewport) viewport).getExtentSize().width
					- insets.left - getLeftInset();
			layoutMinorAxisBase(availableWidth <= 0 ? targetSpan : Math.min(
					targetSpan, availableWidth), axis, offsets, spans);
			return;
		}

		// Once the container is not inside a viewport, the old listener is dropped and the layout
		// uses the full target span.
		if (viewportRef != null) {

			final Object obj = viewportRef.get();
			if (obj instanceof JComponent) {
				final JComponent cmp = (JComponent) obj;
				cmp.removeComponentListener(this);
			}
			viewportRef = null;
		}
		layoutMinorAxisBase(targetSpan, axis, offsets, spans);
	}

	private void layoutMinorAxisBase(int targetSpan, int axis, int[] offsets,
			int[] spans) {

		super.layoutMinorAxis(targetSpan, axis, offsets, spans);
	}

	private boolean invalidateLayout() {
		// Returns true when no viewport is recorded or when the weak reference has been cleared.
		return viewportRef == null || viewportRef.get() == null;
	}

	@Override
	public void setParent(final View parent) {

		if (parent == null) {

			// When the view is detached, its listener is taken off the viewport so that resizes no
			// longer reach a view that has been removed.
			if (!invalidateLayout()) {
				final JComponent cmp = (JComponent) viewportRef.get();
				if (cmp != null) {
					cmp.removeComponentListener(this);
				}
			}
			viewportRef = null;
		}

		super.setParent(parent);
	}

	@Override
	public void componentResized(final ComponentEvent e) {

		if (e.getSource() instanceof JViewport) {

			// The stored width is compared with the viewport's extent width, and a resize that
			// matches it is ignored.
			if (availableWidth == ((JViewport) e.getSource()).getExtentSize().width) {
				return;
			}
		}

		final Document document = getDocument();
		if (document instanceof AbstractDocument) {

			final AbstractDocument doc = (AbstractDocument) document;
			// The preference change runs under the document's read lock, so no writer can change
			// the document while the layout is marked for update.
			doc.readLock();
			try {
				preferenceChanged(null, true, true);
				return;
			} finally {
				doc.readUnlock();
			}
		}
	}

	@Override
	public void componentHidden(final ComponentEvent e) {
		// unused
	}

	@Override
	public void componentMoved(final ComponentEvent e) {
		// unused
	}

	@Override
	public void componentShown(final ComponentEvent e) {
		// unused
	}

	@Override
	public void paint(final Graphics g, final Shape allocation) {

		super.paint(g, allocation);
		final Rectangle alloc = allocation instanceof Rectangle ? (Rectangle) allocation
				: allocation.getBounds();

		final int childCount = getViewCount();
		final int xinset = alloc.x + getLeftInset();
		final int yinset = alloc.y + getTopInset();

		final Rectangle clipBounds = g.getClipBounds();
		for (int i = 0; i < childCount; i++) {

			final View view = getView(i);
			if (view instanceof FloatingParagraphView) {

				final FloatingParagraphView paragraph = (FloatingParagraphView) view;
				// Each child's area is rebuilt from this box's offsets and spans plus the
				// allocation origin and insets.
				childAllocation.x = xinset + getOffset(View.X_AXIS, i);
				childAllocation.y = yinset + getOffset(View.Y_AXIS, i);
				childAllocation.width = getSpan(View.X_AXIS, i);
				childAllocation.height = getSpan(View.Y_AXIS, i);

				// Floats are painted only for children whose top edge lies above the bottom of
				// the clip area.
				if (childAllocation.y < clipBounds.y
						+ clipBounds.height) {
					paragraph.paintSiblingFloats(g, childAllocation);
					FloatingParagraphView.paintFloatsIn(paragraph, g,
							childAllocation);
				}
			}
		}
	}

	@Override
	protected final void paintBoxModel(final Graphics g, final Rectangle alloc) {
		// box model painting is suppressed for this view
	}

	@Override
	public int getNextVisualPositionFrom(final int pos, final Position.Bias b,
			final Shape a, final int direction, final Position.Bias[] biasRet)
			throws BadLocationException {

		int next = super.getNextVisualPositionFrom(pos, b, a, direction,
				biasRet);
		// When no next position exists while moving north or west, the caret stays at pos. For
		// south and east, -1 is still returned.
		if (next == -1 && direction != SwingConstants.SOUTH
				&& direction != SwingConstants.EAST) {

			next = pos;
		}
		return next;
	}

	@Override
	public void setPropertiesFromAttributes() {

		super.setPropertiesFromAttributes();
	}

	@Override
	public short getTopInset() {

		// The extra value is added and the sum is narrowed to a short. Painting uses this inset
		// too, so children move down by the same amount.
		return (short) (super.getTopInset() + extraTopInset.get().intValue());
	}
}
