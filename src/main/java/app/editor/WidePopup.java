/*
 * A combo popup with a white background and a grid layout that makes itself wide enough for the
 * list's preferred width, instead of matching the combo's width.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Avoids popups being automatically truncated to be the same size as their
 * matching combo.
 */
public final class WidePopup extends BasicComboPopup
{
	public WidePopup(JComboBox box)
	{
		super(box);
		setBackground(Color.WHITE);
		setLayout(new GridLayout());
	}

	protected final Rectangle computePopupBounds(int px, int py, int pw, int ph)
	{
		int scrollBar = scroller.getVerticalScrollBar().getMaximumSize().width;
		Dimension listDim = getList().getPreferredSize();
		Insets insets = getInsets();
		// Example: a list 150 wide, insets of 1 and 1, and a scroll bar 17 wide give 169; if the
		// combo width pw is 200, the check below keeps 200.
		int newWidth = listDim.width + insets.left + insets.right + scrollBar;
		if (newWidth < pw)
		{
			newWidth = pw;
		}
		return super.computePopupBounds(px, py, newWidth, ph);
	}
}
