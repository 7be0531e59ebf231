/*
 * Shows a popup menu over a text component when a mouse event is the platform's popup trigger.
 * Both press and release are checked because platforms differ on which one triggers. Before
 * showing, each menu item is enabled or disabled to match its Action, and the text component is
 * given focus.
 */
package app.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

final class TextPopupTrigger extends MouseAdapter {
    private final JPopupMenu menu;

    public TextPopupTrigger(JPopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger() && e.getSource() instanceof JTextComponent) {

            for (MenuElement element : this.menu.getSubElements()) {
                // Every sub-element must be a JMenuItem that carries an Action, since the cast and
                // the call below use them without checks.
                JMenuItem menuItem = (JMenuItem) element.getComponent();
                Action action = menuItem.getAction();
                menuItem.setEnabled(action.isEnabled());
            }

            JTextComponent textComponent = (JTextComponent) e.getSource();
            textComponent.requestFocus();
            menu.show(textComponent, e.getX(), e.getY());
        }
    }
}
