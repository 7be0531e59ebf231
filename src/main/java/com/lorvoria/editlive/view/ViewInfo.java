package com.lorvoria.editlive.view;

import java.awt.Rectangle;

import javax.swing.text.View;

public interface ViewInfo
{
	/**
	 * The view this allocation information belongs to.
	 */
	View getView();
	/**
	 * The allocation of the view.
	 **/
	Rectangle getAllocation();
	/**
	 * Return the rectangle describing the allocation reserved for content.
	 */
	Rectangle getInsideAllocation();
}
