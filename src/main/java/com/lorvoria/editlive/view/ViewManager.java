package com.lorvoria.editlive.view;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * An interface to manage views. This is provided to simplify the positioning of popups and the like.
 *
 */
public interface ViewManager
{
	/**
	 * Returns the allocation of the view at the given offset.
	 */
	Shape getViewAllocationAt(final int dot);

	/**
	 * Returns the view at the given offset.
	 */
	View getViewAt(final int offset);

	/**
	 * Returns the allocation for the given view.
	 */
	Shape getViewAllocationFor(final View view);

	/**
	 * Returns the allocation for the given element.
	 */
	Shape getViewAllocationFor(final Element element);

	/**
	 * Returns the view at the specified point.
	 * @param point The point at which to look.
	 */
	View getViewAtPoint(final Point point);

	/**
	 * Returns the view and its allocations for the given element.
	 */
	ViewInfo getViewInfo(final Element element);

	int getViewIndexInParent(View view);

	/**
	 * Returns the literal attribute set of the given view.
	 */
	LiteralAttributeSet getLiteralAttributeSet(View o);
}
