/*
 * Lets the user resize a view's element by dragging handles drawn around the view's painted bounds
 * in the editor pane. updateHandles rebuilds eight handle rectangles from the view's allocation,
 * and setView attaches this listener at the front of the editor's mouse listeners and keeps its
 * DocumentModifier. mouseMoved and mousePressed hit-test the handles to choose the cursor and drag
 * directions. mousePressed also snapshots the bounds, and each mouseDragged writes new size
 * attributes through the modifier and shows a size tooltip, which mouseReleased hides. Section
 * elements receive CSS pixel values and other elements receive HTML attributes.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ResizeHandles extends MouseAdapter {

	/**
	 * Thickness of every handle, and the side of the centred and corner squares, in pixels.
	 */
	private static final int HANDLE_LENGTH = 8;

	/**
	 * All of these go into the removal list on each drag, alongside the single newly built
	 * attribute.
	 */
	private static final List<Object> widthAttributes = Arrays.<Object>asList(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
	private static final List<Object> heightAttributes = Arrays.<Object>asList(HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);

	private View view;
	private final EditorEventBroadcaster eventHost;
	private Element element;
	/**
	 * Set on a press that hits a handle; mouseDragged acts only while it is set, and release
	 * clears it.
	 */
	private Point dragStart;
	/**
	 * Snapshot taken at press, so each drag step is measured from the press rather than from the
	 * last step.
	 */
	private final Rectangle startBounds = new Rectangle();
	private boolean resizing;

	/**
	 * The last allocation, used for hit testing and to skip rebuilding when it is unchanged.
	 */
	private final Rectangle bounds = new Rectangle();
	private final Rectangle topHandle = new Rectangle();
	private final Rectangle rightHandle = new Rectangle();
	private final Rectangle bottomHandle = new Rectangle();
	private final Rectangle leftHandle = new Rectangle();
	private final Rectangle topRightHandle = new Rectangle();
	private final Rectangle topLeftHandle = new Rectangle();
	private final Rectangle bottomRightHandle = new Rectangle();
	private final Rectangle bottomLeftHandle = new Rectangle();

	private EditLivePane editor;
	private DocumentModifier modifier;

	/**
	 * Set by updateCursor; at most one of north and south, and at most one of east and west, is
	 * true.
	 */
	private boolean dragNorth;
	private boolean dragEast;
	private boolean dragSouth;
	private boolean dragWest;

	private boolean verticalHandlesEnabled = true;
	private boolean horizontalHandlesEnabled = true;
	private boolean rawBounds;
	/**
	 * Created on the first attach to an editor and kept afterwards.
	 */
	private SizeTooltip handleOverlay;

	public ResizeHandles(View view, EditorEventBroadcaster eventHost) {
		this.view = view;
		this.eventHost = eventHost;
		this.element = this.view.getElement();
	}

	public final void paintHandles(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.black);
		// Corner handles are painted only when both directions are enabled.
		if (verticalHandlesEnabled) {
			g2.fill(topHandle);
			g2.fill(bottomHandle);
		}
		if (horizontalHandlesEnabled) {
			g2.fill(rightHandle);
			g2.fill(leftHandle);
		}
		if (horizontalHandlesEnabled && verticalHandlesEnabled) {
			g2.fill(bottomRightHandle);
			g2.fill(bottomLeftHandle);
			g2.fill(topLeftHandle);
			g2.fill(topRightHandle);
		}

	}

	public final void updateHandles(Shape allocation) {
		if (bounds.equals(allocation)) {
			return;
		}

		final Rectangle r = ViewUtils.toRectangle(allocation);
		bounds.x = r.x;
		bounds.y = r.y;
		bounds.width = r.width;
		bounds.height = r.height;

		int hx, hy, hw, hh;
		if (rawBounds) {
			hx = bounds.x;
			hy = bounds.y;
			hw = bounds.width;
			hh = bounds.height;
		} else {
			// Centred handles: for example, x 0 and width 100 give hx 46 with width 8.
			hx = bounds.x + (bounds.width - HANDLE_LENGTH) / 2;
			hw = HANDLE_LENGTH;
			hy = bounds.y + (bounds.height - HANDLE_LENGTH) / 2;
			hh = HANDLE_LENGTH;
		}
		// Left edge of the right strip and top edge of the bottom strip; for example, x 0 and
		// width 100 give 92.
		final int mux = bounds.x + bounds.width - HANDLE_LENGTH;
		final int muy = bounds.y + bounds.height - HANDLE_LENGTH;

		topHandle.x = hx;
		topHandle.y = bounds.y;
		topHandle.width = hw;
		topHandle.height = HANDLE_LENGTH;

		rightHandle.x = mux;
		rightHandle.y = hy;
		rightHandle.width = HANDLE_LENGTH;
		rightHandle.height = hh;

		bottomHandle.x = hx;
		bottomHandle.y = muy;
		bottomHandle.width = hw;
		bottomHandle.height = HANDLE_LENGTH;

		leftHandle.x = bounds.x;
		leftHandle.y = hy;
		leftHandle.width = HANDLE_LENGTH;
		leftHandle.height = hh;

		topRightHandle.x = mux;
		topRightHandle.y = bounds.y;
		setHandleSize(topRightHandle);

		topLeftHandle.x = bounds.x;
		topLeftHandle.y = bounds.y;
		setHandleSize(topLeftHandle);

		bottomRightHandle.x = mux;
		bottomRightHandle.y = muy;
		setHandleSize(bottomRightHandle);

		bottomLeftHandle.x = bounds.x;
		bottomLeftHandle.y = muy;
		setHandleSize(bottomLeftHandle);

	}

	private static void setHandleSize(Rectangle rect) {
		rect.width = HANDLE_LENGTH;
		rect.height = HANDLE_LENGTH;
	}

	public final void setView(View v) {
		// A null parent detaches the listeners only when the element has no index in its parent or
		// the editor now shows another document.
		if (v == null) {
			if (editor != null) {
				final Element e = view.getElement();
				if (ElementUtils.getIndexInParent(e) == -1 || editor.getDocument() != e.getDocument()) {
					handleOverlay.hide();
					editor.removeMouseMotionListener(this);
					editor.removeMouseListener(this);
					editor = null;
					modifier = null;
				}
			}
		} else {
			JTextComponent comp = (JTextComponent) v.getContainer();
			// Listeners are moved only when the container changes. They are added at the start so
			// this sees events first and can consume them.
			if (comp != null && comp != editor) {
				if (editor != null) {
					editor.removeMouseMotionListener(this);
					editor.removeMouseListener(this);
				}
				editor = (EditLivePane) comp;
				editor.addMouseListenerAtStart(this);
				editor.addMouseMotionListenerAtStart(this);
				modifier = editor.getDocumentModifier();
				if (handleOverlay == null) {
					handleOverlay = new SizeTooltip(editor);
				}
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		} else if (view.getContainer() != editor) {
			editor.removeMouseMotionListener(this);
			return;
		} else if (resizing && dragStart != null) {
			e.consume();
			final Point current = e.getPoint();
			int dy = 0;
			// Both deltas are positive when the box grows, whichever edge is dragged.
			if (dragNorth) {
				dy = dragStart.y - current.y;
			} else if (dragSouth) {
				dy = current.y - dragStart.y;
			}
			int dx = 0;
			if (dragEast) {
				dx = current.x - dragStart.x;
			} else if (dragWest) {
				dx = dragStart.x - current.x;
			}

			// Sizes are clamped to at least 1 pixel.
			int newWidth = Math.max(1, startBounds.width + dx);
			int newHeight = Math.max(1, startBounds.height + dy);

			// Dragging a corner without Shift keeps the aspect ratio by using the larger scale;
			// for example, a drag from 100x50 to 150x60 gives scale 1.5 and a size of 150x75.
			if (!e.isShiftDown()
					&& ((dragNorth || dragSouth) && (dragEast || dragWest))) {
				final double scale = Math.max((double) newWidth / (double) startBounds.width,
										(double) newHeight / (double) startBounds.height);
				newWidth = (int) Math.round(scale * startBounds.width);
				newHeight = (int) Math.round(scale * startBounds.height);
			}

			List<Object> removeList = new ArrayList<Object>();
			MutableAttributeSet as = new AttributeSetImpl();
			// Only enabled directions are written, so a section view with vertical handles
			// disabled gets only a width.
			if (horizontalHandlesEnabled) {
				removeList.addAll(getWidthAttributes());
				as.addAttributes(buildWidthAttributes(newWidth));

			}
			if (verticalHandlesEnabled) {
				removeList.addAll(getHeightAttributes());
				as.addAttributes(buildHeightAttributes(newHeight));

			}

			modifier.setElementAttributes(element, as, removeList);

			// Image resize events are sent only when a broadcaster was supplied.
			if (ElementUtils.getTag(element) == HTML.Tag.IMG && eventHost != null) {
				eventHost.broadcastEvent(EventFactory.create(TextEvent.IMAGE_RESIZED, element));
			}

			final int deltaX = newWidth - startBounds.width;
            final int deltaY = newHeight - startBounds.height;
            handleOverlay.showSize(current, newWidth, newHeight, deltaX, deltaY);
		}
	}

	public MutableAttributeSet buildHeightAttributes(int value) {
		return createSizeAttributes(element, value, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
	}

	public MutableAttributeSet buildWidthAttributes(int value) {
		return createSizeAttributes(element, value, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		} else if (view.getContainer() != editor) {
			editor.removeMouseMotionListener(this);
			return;
		}
		updateCursor(e);
		if (resizing) {
			e.consume();
		}
	}

	private void updateCursor(MouseEvent e) {
		// Does nothing while the document cannot be updated, which leaves the previous flags in
		// place.
		if (!editor.getLorvoriaDocument().canUpdate()) {
			return;
		}
		final Point p = e.getPoint();
		dragNorth = dragEast = dragSouth = dragWest = false;
		resizing = false;
		int cursor = -1;
		// The first matching handle wins; with raw bounds the side strips overlap the corners, so
		// the test order decides which one applies.
		if (bounds.contains(p)) {
			if (verticalHandlesEnabled && topHandle.contains(p)) {
				cursor = Cursor.N_RESIZE_CURSOR;
				dragNorth = true;
			} else if (horizontalHandlesEnabled && verticalHandlesEnabled && topRightHandle.contains(p)) {
				cursor = Cursor.NE_RESIZE_CURSOR;
				dragNorth = dragEast = true;
			} else if (horizontalHandlesEnabled && rightHandle.contains(p)) {
				cursor = Cursor.E_RESIZE_CURSOR;
				dragEast = true;
			} else if (horizontalHandlesEnabled && verticalHandlesEnabled && bottomRightHandle.contains(p)) {
				cursor = Cursor.SE_RESIZE_CURSOR;
				dragEast = dragSouth = true;
			} else if (verticalHandlesEnabled && bottomHandle.contains(p)) {
				cursor = Cursor.S_RESIZE_CURSOR;
				dragSouth = true;
			} else if (horizontalHandlesEnabled && verticalHandlesEnabled && bottomLeftHandle.contains(p)) {
				cursor = Cursor.SW_RESIZE_CURSOR;
				dragWest = dragSouth = true;
			} else if (horizontalHandlesEnabled && leftHandle.contains(p)) {
				cursor = Cursor.W_RESIZE_CURSOR;
				dragWest = true;
			} else if (horizontalHandlesEnabled && verticalHandlesEnabled && topLeftHandle.contains(p)) {
				dragNorth = dragWest = true;
				cursor = Cursor.NW_RESIZE_CURSOR;
			}
			if (cursor != -1) {
				editor.setCursor(Cursor.getPredefinedCursor(cursor));
				resizing = true;
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		}
		updateCursor(e);
		// The start bounds are copied by value, so later calls to updateHandles do not move the
		// drag's reference point.
		if (resizing) {
			dragStart = e.getPoint();
			startBounds.x = bounds.x;
			startBounds.y = bounds.y;
			startBounds.width = bounds.width;
			startBounds.height = bounds.height;
			e.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		}
		// resizing is left as it is; the next mouse move recomputes it.
		handleOverlay.hide();
		dragStart = null;
	}

	public final void setHorizontalHandles(boolean value) {
		this.horizontalHandlesEnabled = value;
	}

	public final void disableVerticalHandles() {
		this.verticalHandlesEnabled = false;
	}

	public final void enableRawBounds() {
		this.rawBounds = true;
	}

	public List<Object> getWidthAttributes() {
		return widthAttributes;
	}

	public List<Object> getHeightAttributes() {
		return heightAttributes;
	}

	/**
	 * A section gets a CSS value such as "120px", while other elements get a plain HTML value such
	 * as "120".
	 */
	private static MutableAttributeSet createSizeAttributes(Element element, int value, CSS.Attribute cssAtt, HTML.Attribute htmlAtt) {
		String valueStr = String.valueOf(value);
		final Object att;
		if (SectionTag.isSection(element)) {
			att = cssAtt;
			valueStr += "px";
		} else {
			att = htmlAtt;
		}
		final MutableAttributeSet as = new AttributeSetImpl();
		as.addAttribute(att, valueStr);
		return as;
	}

}
