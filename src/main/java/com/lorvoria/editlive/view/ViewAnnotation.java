package com.lorvoria.editlive.view;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.View;

/**
 * Allows users of the View class to determine the behaviour of 
 * a particular view.
 *
 */
public interface ViewAnnotation
{
	/**
	 * Paints the annotation over the view within the given bounds.
	 */
	void paint(Graphics graphics, Shape bounds);

	void setPropertiesFromAttributes(final View view);

	String getToolTipText(Point p, Rectangle allocation);

	/**
	 * Chooses the cursor for a mouse event at the given offset within the view.
	 */
	Cursor getCursorFor(MouseEvent mouseEvent, int viewOffset, Point p, Rectangle allocation);
}
