/*
 * Opens a popup menu below a component when the mouse is pressed or an action event fires, but
 * only while the action is enabled. Dragging forwards converted mouse events to the popup so its
 * items respond. Releasing after a drag runs the action of the menu item under the pointer. The
 * selected flag records that a drag happened, and the popup's hide listener clears it and
 * deselects the action.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

public final class ActionPopupHandler extends MouseAdapter implements ActionListener {

  private boolean selected;
  private final Action action;
  private final JPopupMenu popupMenu;
  private final Component component;

  public ActionPopupHandler(final LorvoriaAction action, final JPopupMenu popupMenu, final Component component) {
    super();
    this.popupMenu = popupMenu;
    this.action = action;
    this.component = component;
    // Resetting here means the next press starts with no drag recorded, however the popup was
    // closed.
    popupMenu.addPopupMenuListener(new PopupMenuAdapter() {
      @Override
      public final void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
        action.setSelected(false);
        selected = false;
      }
    });
  }

  @Override
  public final void mousePressed(final MouseEvent e) {
    showPopup();
  }

  @Override
  public final void mouseReleased(final MouseEvent e) {
    if (action.isEnabled()) {
      if (selected) {
        // The event arrives in the component's coordinates, while getComponentAt and the popup's
        // own dispatch expect the popup's coordinate space.
        final MouseEvent relativeEvent = SwingUtilities.convertMouseEvent(component, e, popupMenu);
        // pressed to hover to released.
        for (final AbstractButton menuItem : TypeCasts.castOrEmpty(popupMenu.getComponentAt(relativeEvent.getX(), relativeEvent.getY()),AbstractButton.class))
          menuItem.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        popupMenu.dispatchEvent(relativeEvent);
      }
    }
  }

  @Override
  public final void mouseDragged(final MouseEvent e) {
    final MouseEvent relativeEvent = SwingUtilities.convertMouseEvent(component, e, popupMenu);
    popupMenu.dispatchEvent(relativeEvent);
    selected = true;
  }

  @Override
  public final void actionPerformed(final ActionEvent e) {
    showPopup();
  }

  private void showPopup() {
    if (action.isEnabled()) {
      final int x;
      if (popupMenu.getComponentOrientation().isLeftToRight())
        x = 0;
      else {
        // In right-to-left orientation the popup's right edge lines up with the component's right
        // edge: a 120-wide component and a 200-wide popup give x = -80.
        x = component.getWidth() - (int) popupMenu.getPreferredSize().getWidth();
      }
      popupMenu.show(
        component,
        x,
        component.getHeight()
      );
    }
  }
}
