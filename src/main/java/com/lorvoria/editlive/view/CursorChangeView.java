package com.lorvoria.editlive.view;

import java.awt.Cursor;

/**
 * A view that sets the mouse cursor while the mouse is over it; the innermost such view wins.
 */
public interface CursorChangeView
{
	/**
	 * The cursor to show while the mouse is over this view; an enclosing view's cursor yields to
	 * it.
	 */
	Cursor getCursorForView();
}
