package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Implemented by views that can report the part of an allocation in which they can be drawn.
 */
public interface Alignable {
	/**
	 * Gets a {@link Rectangle} within the given {@code outsideAlloc} in which this view can be drawn.
	 * @param outsideAlloc The outer allocation.
	 * @return The area within the {@code outsideAlloc} where
	 * this view can be drawn.
	 */
    public Rectangle getInsideAllocation(Shape outsideAlloc);
}
