package com.lorvoria.editlive.plugins.commenting;

import app.editor.StyledTextArea;

import java.awt.ComponentOrientation;
import java.awt.Insets;

/**
 * Give the bordered panel an explicit right padding that we can't acheive using a combination of getPreferredSize()
 * and empty borders.
 */
final class PaddedPanel extends StyledTextArea
{
   @Override
   public final Insets getInsets()
   {
		if (getBorder() != null)
		{
			Insets insets = getBorder().getBorderInsets(PaddedPanel.this);
			if (PaddedPanel.this.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
			{
				// Adds 6 pixels of right padding only for right-to-left orientation; the border's
				// insets object is changed and returned.
				insets.right += 6;
			}
			return insets;
		}
		else
		{
			return super.getInsets();
		}
   }
}
