package app.editor;

import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.View;

/**
 * No-op defaults, so subclasses override only what they use. A null tooltip or cursor means none
 * is supplied.
 */
public abstract class BaseViewAnnotation implements ViewAnnotation {
	public void setPropertiesFromAttributes(View v) {
		// No impact on the way the view is rendered for this view annotation
	}

	public String getToolTipText(Point mousePosition, Rectangle allocation) {
		// No tooltip text associated with this view annotation under the position
		// supplied
		return null;
	}

	public void paint(Graphics graphics, Shape allocation) {
		// No custom content which needs to be painted on top of the default view
		// implementation
	}

	public Cursor getCursorFor(MouseEvent event, int offset, Point mousePosition, Rectangle allocation) {
		// No cursor associated with the current position
		return null;
	}
}
