package com.lorvoria.editlive.view;

import java.awt.event.MouseListener;

/**
 * A view that takes the mouse events over it; the innermost such view under the mouse gets them.
 */
public interface ViewMouseListener extends MouseListener
{
}
