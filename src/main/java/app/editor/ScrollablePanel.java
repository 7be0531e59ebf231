/*
 * Panel for a scroll pane that always takes the viewport's width, so its content scrolls only
 * vertically; its preferred size serves as the preferred viewport size.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public final class ScrollablePanel extends JPanel implements Scrollable {

	@Override
    public final Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	@Override
    public final int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One pixel per arrow step in either direction.
		return 1;
	}
	@Override
    public final int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
	        // A block scroll moves by one full visible page.
	        return visibleRect.height;
	    } else {
	        return visibleRect.width;
	    }
	}
	@Override
    public final boolean getScrollableTracksViewportWidth() {
		return true;
	}
	@Override
    public final boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
