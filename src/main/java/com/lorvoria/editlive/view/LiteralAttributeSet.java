package com.lorvoria.editlive.view;

import javax.swing.text.html.CSS;

/**
 * The CSS values a view is drawn with, as written in the style sheet, inherited values included.
 */
public interface LiteralAttributeSet
{
	/**
	 * The value of the attribute, or null when neither the view nor its ancestors set it.
	 */
	String getAttribute(CSS.Attribute attribute);
}
