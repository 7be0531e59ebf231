/*
 * Mouse handler for toggle buttons that draws a hover highlight and, on press, runs a supplied
 * action and marks the button selected. The enter and exit styling is skipped for buttons that are
 * already selected, so a selected button keeps its pressed look.
 */
package app.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

public final class ToggleHoverHandler extends MouseAdapter {
    private Runnable action;

    public ToggleHoverHandler(final Runnable action) {
        this.action = action;
    }

    @Override
    public final void mouseEntered(MouseEvent mouseEvent) {
        // The event source is cast to JToggleButton, so this handler must only be attached to
        // toggle buttons.
        JToggleButton button = (JToggleButton) mouseEvent.getComponent();
        if (!button.isSelected()) {
            button.setBorder(BorderFactory.createLineBorder(ComponentFactory.navyColor));
            button.setBackground(ComponentFactory.borderColor);
            button.setBorderPainted(true);
        }

    }

    @Override
    public final void mouseExited(MouseEvent mouseEvent) {
        JToggleButton button = (JToggleButton) mouseEvent.getComponent();
        // Exit restores the panel background and hides the border, but the navy border object set
        // on enter stays on the button.
        if (!button.isSelected()) {
            button.setBackground(ComponentFactory.panelColor);
            button.setBorderPainted(false);
        }

    }

    @Override
    public final void mousePressed(MouseEvent mouseEvent) {
        // The action runs before the button is restyled and selected, so the action sees the
        // button's previous selection state.
        this.action.run();
        JToggleButton button = (JToggleButton) mouseEvent.getComponent();
        button.setBackground(ComponentFactory.lightGrayColor);
        button.setBorder(BorderFactory.createLineBorder(ComponentFactory.navyColor));
        button.setSelected(true);
        button.setBorderPainted(true);
    }
}
