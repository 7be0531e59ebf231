package app.editor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu listener that does nothing; subclasses override what they react to.
 */
public abstract class PopupMenuAdapter implements PopupMenuListener {

    /**
     * Empty bodies let a subclass override only the events it needs.
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent event) {
    }
}
