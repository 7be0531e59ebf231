/*
 * Gives BorderPainter shape bounds that grow the allocation outward by its padding on each side.
 * For example, bounds (10,10,80,40) with padding 5 all round become (5,5,90,50).
 */
package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A box whose shape bounds are its allocation expanded by its padding.
 */
public final class MarginBoxView extends BorderPainter {

	public MarginBoxView(Element elem, View view) {
		super(elem, view);
	}

	final Rectangle getShapeBounds(Shape allocation) {
		Allocation p = getPadding();
		Rectangle originalPaddedBounds = ViewUtils.toRectangle(allocation);
		return new Rectangle(
				originalPaddedBounds.x - p.left,
				originalPaddedBounds.y - p.top,
				originalPaddedBounds.width + p.left + p.right,
				originalPaddedBounds.height + p.top + p.bottom
		);
	}
}
