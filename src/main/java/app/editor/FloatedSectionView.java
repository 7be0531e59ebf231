/*
 * Lays out and paints a block element view that can float left or right in its flow, decided from
 * the style sheet's CSS float and width values. setPropertiesFromAttributes turns the style into
 * the floated and onLeft flags, installs or drops a RowMetrics span helper, and derives the insets
 * and X alignment. setSize then registers a floated view with the enclosing RowMetrics and
 * recomputes the insets, and getFloatBounds uses those insets to trim the area where the box and
 * background are painted. A ResizeHandles instance, with vertical handles disabled, follows the
 * view's container through setParent and is updated on each paint. Hit testing and size
 * requirements on both axes are adjusted so that floated descendants and neighbouring floats are
 * taken into account before the base flow behaviour.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.ImageIcon;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * DIV element view
 */
public class FloatedSectionView extends FloatingFlowView
		implements FloatableView {

	/**
	 * True only when the CSS float is left or right and the width is not "100%".
	 */
	private boolean floated;
	/**
	 * Meaningful only while floated; reset to false otherwise.
	 */
	private boolean onLeft;
	private ResizeHandles resizer;
	/**
	 * Space taken by neighbouring floats: added to the padding in applyInsets and subtracted in
	 * getFloatBounds. Both are zero when the view is not floated.
	 */
	private int leftInset;
	private int rightInset;
	/**
	 * X-axis alignment: 0 for a left float, 1 for a right float, and otherwise computed from the
	 * view.
	 */
	private float alignment;
	/**
	 * Nearest ViewportBoxView ancestor, looked up again on each setParent. layout uses it to
	 * ignore width growth beyond the viewport.
	 */
	private Maybe<ViewportBoxView> viewFilter;
	private SectionTag sectionTag;
	/**
	 * Lets the icon be drawn anywhere; used when the first child is not a section.
	 */
	private final BiMapper<Shape, Rectangle, Boolean> defaultGridFilter = Functions.<Shape, Rectangle, Boolean>constantBiFunction(true);
	/**
	 * False when the element has an embed ancestor, which suppresses the section icon.
	 */
	private boolean showGridLines;

	/**
	 * Creates the view for the given section element.
	 */
	public FloatedSectionView(Element elem, LoadTracker load) {
		super(elem, load);
		sectionTag = getSectionTag();
		// With no event broadcaster, the handles never send image-resize events.
		resizer = new ResizeHandles(this, null);
		resizer.disableVerticalHandles();
		// Raw bounds make the side handles span the full edge instead of a centred square.
		resizer.enableRawBounds();
	}

	@Override
	public void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		final AttributeSet as = getStyleSheet().getViewAttributes(this);
		// String.valueOf turns a missing attribute into the text "null", so that case falls
		// through to the non-floated branch.
		final String f = String.valueOf(as.getAttribute(CSS.Attribute.FLOAT));
		if ("left".equals(f)) {
			floated = true;
			onLeft = true;
		} else if ("right".equals(f)) {
			floated = true;
			onLeft = false;
		} else {
			floated = false;
			onLeft = false;
		}
		// A float that is 100% wide is treated as an ordinary block; for example, float:left with
		// width:100% ends with floated false.
		if (floated && "100%".equals(String.valueOf(as.getAttribute(CSS.Attribute.WIDTH)))) {
			floated = false;
			onLeft = false;
		}
		// A floated view keeps a single RowMetrics helper across repeated calls, while a
		// non-floated view drops it.
		if (floated) {
			if (getSpanHelper() == null) {
				setSpanHelper(new RowMetrics());
			}
		} else {
			setSpanHelper(null);
		}
		sectionTag = getSectionTag();
		showGridLines = !EmbedElements.hasEmbedAncestor(getElement());
		applyInsets(ViewUtils.getEnclosingContext(this));
		alignment = floated ? (onLeft ? 0.0f : 1.0f) : ViewUtils.getAlignmentFactor(this);
		// resizer is still null if this runs before the constructor body assigns it.
		if (resizer != null) {
			boolean autoSized = !hasWidthAttribute();
			boolean sized = getWidth() > 0 && getHeight() > 0;
			// Width handles are offered when the width is automatic, or when the view already has
			// a non-zero size.
			boolean hasHandles = autoSized || sized;
			resizer.setHorizontalHandles(hasHandles);
		}
	}

	private SectionTag getSectionTag() {
		return SectionTags.sectionsOfTag(ElementUtils.getTag(getElement())).orFail("Section View loaded for unknown section tag");
	}

	private void applyInsets(RowMetrics span) {
		// Returns early when there is no enclosing row context, and both insets keep their
		// previous values.
		if (span == null) {
			return;
		}
		// The base insets come from the box model's padding, and float space is added on top of
		// it.
		final Allocation padding = boxModel.getTotalSpacing();
		// Resetting both insets means a view that stops floating loses its float space.
		leftInset = rightInset = 0;
		if (isFloated()) {
			if (onLeft) {
				leftInset = (short) span.getLeftExtent(this);
			} else {
				// Only the right extent is clamped at zero.
				rightInset = (short) Math.max(span.getRightExtent(this), 0);
			}
		}
		setInsets((short) padding.top, (short) (padding.left + leftInset), (short) padding.bottom,
				(short) (padding.right + rightInset));
	}

	@Override
	public void setParent(View parent) {
		// The handles are rebound to the new parent's container before the base class sees the
		// parent. With a null parent they detach only when the element has left the document.
		if (resizer != null) {
			resizer.setView(parent);
		}
		super.setParent(parent);
		viewFilter = ViewUtils.<ViewportBoxView>findAncestor(ViewportBoxView.class, this);
	}


	@Override
	public void paint(Graphics g, Shape alloc) {
		if (resizer != null) {
			// Handle rectangles follow the current allocation on every paint, before the content
			// is drawn.
			resizer.updateHandles(alloc);
		}
		super.paint(g, alloc);
		Graphics2D g2 = (Graphics2D) g;

		// if the first child is a section tag,
		// use a filter to prevent drawing over it.
		if (showGridLines && (Boolean) getDocument().getProperty("showDIVGridLines")) {
			// When the first child element is a section, the icon is drawn only where it does not
			// overlap that child's allocation.
			boolean filterMode = getElement().getElementCount() > 0 && SectionTag.isSection(getElement().getElement(0));
			BiMapper<Shape, Rectangle, Boolean> filter = filterMode ? nonIntersectingFilter : defaultGridFilter;
			drawSectionGrid(alloc, g2, filter);
		}
	}

	// Draws the section tag icon in the top corner when it fits and the filter allows it.
	private void drawSectionGrid(Shape alloc, Graphics2D g2, BiMapper<Shape, Rectangle, Boolean> filter) {
		Rectangle rect = ViewUtils.toRectangle(alloc);
		ImageIcon icon = ResourceStrings.getSectionIcon(sectionTag);
		int iconWidth = icon.getIconWidth();
		int iconHeight = icon.getIconHeight();
		// In a right-to-left view the icon goes in the top right corner; for example, rect.x 10,
		// width 200 and an icon 16 wide give x 194.
		int x = !AlignUtils.isRtlView(this) ? rect.x : rect.x + rect.width - iconWidth;
		Rectangle iconArea = new Rectangle(x, rect.y, iconWidth, iconHeight);
		// The icon is skipped when it is larger than the allocation in either direction.
		if (iconHeight <= rect.height && iconWidth <= rect.width && filter.apply(alloc, iconArea)) {
			icon.paintIcon(getContainer(), g2, x, rect.y);
		}
	}

	/**
	 * Tests the icon area against the allocation of child 0 within the given shape.
	 */
	private final BiMapper<Shape, Rectangle, Boolean> nonIntersectingFilter = new BiMapper<Shape, Rectangle, Boolean>() {
		@Override
		public final Boolean apply(Shape shape, Rectangle drawArea) {
			return !getChildAllocation(0, shape).intersects(drawArea);
		}
	};

	@Override
	protected final void paintBoxModel(Graphics g, Rectangle rect) {
		super.paintBoxModel(g, getFloatBounds(rect));
	}

	@Override
	protected final void paintBackground(Graphics g, Rectangle rect) {
		super.paintBackground(g, getFloatBounds(rect));
	}

	private Rectangle getFloatBounds(Shape alloc) {
		// With leftInset 20 and rightInset 0, a floated (0,0,300,50) becomes (20,0,280,50); a
		// non-floated view gets b unchanged.
		Rectangle b = alloc instanceof Rectangle ? (Rectangle) alloc : alloc.getBounds();
		if (isFloated()) {
			return new Rectangle(b.x + leftInset, b.y,
					b.width - (leftInset + rightInset), b.height);
		}
		return b;
	}

	@Override
	public float getAlignment(int axis) {
		if (axis == View.X_AXIS) {
			return alignment;
		}
		return super.getAlignment(axis);
	}

	@Override
	public boolean isFloated() {
		return floated;
	}

	@Override
	public boolean isOnLeft() {
		return onLeft;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void preferenceChanged(View child, boolean width, boolean height) {
		// A floated view always reports a height change and relayouts the views that follow it.
		final boolean affectLayout = isFloated() || height;
		if (isFloated()) {
			ViewUtils.relayoutFollowing(this);
		}
		super.preferenceChanged(child, width, affectLayout);
	}

	@Override
	public void setSize(float width, float height) {
		// The enclosing row context is fetched once, before and after the base sizing.
		final RowMetrics span = ViewUtils.getEnclosingContext(this);
		// A floated view is registered as a float in the row during sizing so its insets
		// reflect neighbouring floats.
		if (floated) {
			span.addFloat(this);
			applyInsets(span);
		}
		super.setSize(width, height);
		if (floated) {
			// oy keeps the float's y from before updateBounds, so a larger allocation.y afterwards
			// means the float moved down.
			Rectangle allocation = span.getMapping().getFloatBounds(this);
			int oy = allocation.y;
			span.updateBounds(this);
			if (allocation.y > oy) {
				View p = getParent();
				// The float was moved down, so the preceding siblings are laid out again.
				int pos = ViewUtils.indexInParent(this);
				for (int i = 0; i < pos; i++) {
					View child = p.getView(i);
					child.preferenceChanged(child, true, true);
				}
			}
			// The insets are recomputed against the float's updated position.
			applyInsets(span);
		}
	}

	@Override
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		super.layoutMajorAxis(targetSpan, axis, offsets, spans);
		if (getViewCount() > 0) {
			// Normalise wrt to actual container top inset.
			int inset = (getParent() instanceof FloatedSectionView) ? 1 : ViewUtils.getContainerTopInset(this);
			int n = getViewCount();
			for (int i = 0; i < n; i++) {
				offsets[i] -= inset;
			}
		}
	}

	@Override
	protected void layout(int width, int height) {
		// The sizes before layout are kept so that real width or height changes can be detected.
		final int oldWidth = getWidth();
		final int oldHeight = getHeight();
		super.layout(width, height);
		final int newWidth = getWidth();
		final int newHeight = getHeight();
		boolean changedWidth = newWidth != oldWidth;
		boolean changedHeight = newHeight != oldHeight;
		if (newWidth != oldWidth) {
			// a width change beyond the enclosing viewport does not count as a layout change.
			boolean isPageWidth = viewFilter.mapOr(new Mapper<ViewportBoxView, Boolean>() {
				@Override
				public Boolean apply(ViewportBoxView vpBox) {
					return oldWidth > 0
							&& oldWidth != Integer.MAX_VALUE
							&& newWidth > vpBox.getWidth();
				}
			}, false);
			if (isPageWidth) {
				changedWidth = false;
			}
		}
		// Only floated views pass their own size changes up, because neighbouring content wraps
		// around them.
		if (isFloated() && (changedWidth || changedHeight)) {
			preferenceChanged(this, changedWidth, changedHeight);
		}
	}

	// Floated child views are hit-tested before the normal lookup.
	@Override
	public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
		// This view's offsets in its parent, which must be a FloatingFlowView, are the origin for
		// the recursive search.
		int index = ViewUtils.indexInParent(this);
		FloatingFlowView parent = (FloatingFlowView) getParent();
		int offsetX = parent.getOffset(View.X_AXIS, index);
		int offsetY = parent.getOffset(View.Y_AXIS, index);
		int offset = findViewAt(this, x, y, offsetX, offsetY);
		// -1 means no floated image was hit, so the base lookup decides.
		return offset != -1 ? offset : super.viewToModel(x, y, a, biasReturn);
	}

	/**
	 * Walks nested FloatingFlowViews depth first, adding their offsets, and returns the start
	 * offset of the first floated ImageElementView whose box contains the point, or -1.
	 */
	private static int findViewAt(FloatingFlowView parent, float x, float y, int offsetX, int offsetY) {
		int n = parent.getViewCount();
		for (int i = 0; i < n; i++) {
			View child = parent.getView(i);
			if (child instanceof FloatingFlowView) {
				FloatingFlowView ffv = (FloatingFlowView) child;
				int childOffsetX = offsetX + parent.getOffset(X_AXIS, i);
				int childOffsetY = offsetY + parent.getOffset(Y_AXIS, i);
				int childViewOffset = findViewAt(ffv, x, y, childOffsetX, childOffsetY);
				if (childViewOffset != -1) {
					return childViewOffset;
				}
			} else if (child instanceof ImageElementView && ((FloatableView) child).isFloated()) {
				ParagraphRowView p = (ParagraphRowView) child.getParent();
				float vx = p.getOffset(X_AXIS, i) + offsetX;
				float vw = p.getSpan(X_AXIS, i);
				float vy = p.getOffset(Y_AXIS, i);
				float vh = p.getSpan(Y_AXIS, i);
				float ox = vx + ViewUtils.accumulateOffset(p, X_AXIS);
				float oy = vy + ViewUtils.accumulateOffset(p, Y_AXIS);
				if ((ox <= x && x <= ox + vw)
						&& (oy <= y && y <= oy + vh)) {
					return child.getElement().getStartOffset();
				}
			}
		}
		return -1;
	}

	@Override
	protected boolean isAfter(int x, int y, Rectangle startAlloc) {
		// Along the X axis, a point is after the start when it lies past the start's right edge.
		// Along Y, it must be below the bottom and also outside this view.
		if (getAxis() == View.X_AXIS) {
			if (x > startAlloc.width + startAlloc.x) {
				return true;
			} else {
				return false;
			}
		} else if (y > (startAlloc.height + startAlloc.y) && !ViewUtils.containsPoint(this, x, y, startAlloc.x, startAlloc.y)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Calculate the requirements for the major axis. A floated view
	 * takes its preferred span as its maximum span.
	 */
	@Override
	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
		final SizeRequirements req;
		if (isFloated()) {
			// Requirements include the space taken by floats in the float context.
			req = calculateRequirementsWithFloats(axis, r, ViewUtils.getFloatContext(this));
			req.maximum = req.preferred;
		} else {
			req = super.calculateMajorAxisRequirements(axis, r);
		}
		return req;
	}

	@Override
	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
		// A floated view without a width uses its widest child plus float extents. Only a
		// non-floated view without a width falls back to the base class.
		if (floated && !hasWidthAttribute()) {
			return sumRequirements(axis, r);
		} else if (hasWidthAttribute()) {
			// With an explicit width, all three values are fixed at the larger minimum; for
			// example, a children minimum of 120 and a base minimum of 200 give 200, 200, 200.
			SizeRequirements req = sumRequirements(axis, r);
			SizeRequirements ret = super.calculateMinorAxisRequirements(axis, r);
			req.minimum = Math.max(req.minimum, ret.minimum);
			req.preferred = req.minimum;
			req.maximum = req.minimum;
			return req;
		} else {
			// else non-floated and no width, revert to using base class
			return super.calculateMinorAxisRequirements(axis, r);
		}
	}

	/**
	 * Takes the widest child, adding the left and right float extents of each child's row context.
	 */
	private SizeRequirements sumRequirements(int axis, SizeRequirements r) {
		int min = 0;
		long pref = 0;
		int N = getViewCount();
		for (int i = 0; i < N; i++) {
			View v = getView(i);
			float offset = 0f;
			boolean wrapFloats = false;
			// A paragraph whose single child holds a floated view gets no float space added.
			if (v instanceof ParagraphView) {
				ParagraphView p = (ParagraphView) v;
				if (p.getViewCount() == 1) {
					View child = p.getView(0);
					for (int j = 0; j < child.getViewCount(); j++) {
						if (ViewUtils.isFloatedView(child.getView(j))) {
							wrapFloats = true;
							break;
						}
					}
				}
			}
			if (!wrapFloats) {
				RowMetrics span = ViewUtils.getEnclosingContext(v);
				offset = span.getLeftExtent(v) + span.getRightExtent(v);
			}
			// A child with a minimum of 100, a left extent of 30 and a right extent of 0
			// contributes 130.
			min = (int) Math.max((int) v.getMinimumSpan(axis) + offset, min);
			pref = (long) Math.max(((int) v.getPreferredSpan(axis)) + offset, pref);
		}
		if (r == null) {
			r = new SizeRequirements();
		}
		r.preferred = (int) pref;
		r.minimum = min;
		// The maximum equals the preferred span, so this content does not stretch.
		r.maximum = (int) pref;
		return r;
	}

	/**
	 * Reads the element's own attributes, not the style sheet's view attributes used in
	 * setPropertiesFromAttributes.
	 */
	private boolean hasWidthAttribute() {
		if (getAttributes().getAttribute(CSS.Attribute.WIDTH) != null) {
			return true;
		} else {
			return false;
		}
	}

}
