/*
 * Keeps a three-valued state alongside the toggle model's selected flag: setState stores it,
 * selects for 1 or 2 and deselects otherwise, then sends the number to every listener. setSelected
 * maps true to 2 and false to 0, and a spinner change maps value 0 to state 0 and anything else to
 * 2, so only a direct setState call reaches 1.
 */
package app.editor;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A toggle button model which keeps its own state: 0 (off), 1 (selected and
 * shown armed and pressed) or 2 (selected). Listeners are told of every state
 * change. As a listener of a spinner it turns off when the spinner's value is 0
 * and on otherwise.
 */

public final class TriStateButtonModel extends JToggleButton.ToggleButtonModel
        implements ChangeListener {
    /**
     * 0, 1 or 2; setState does not check the range, and any value other than 1 or 2 deselects.
     */
    private int state = 0;

    public final HandlerList<Mapper<Integer, Unit>, Integer> listeners = HandlerList
            .create();

    @Override
    public final boolean isArmed() {
        return super.isArmed() || state == 1;
    }

    @Override
    public final boolean isPressed() {
        return super.isPressed() || state == 1;
    }

    @Override
    public final void setPressed(boolean b) {
        super.setPressed(b);
        // State 1 keeps isPressed true, so in that state each setPressed call fires an action
        // event, with modifiers taken from the current input or action event when there is one.
        if (isPressed() || isArmed()) {
            int modifiers = 0;
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent) currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent) currentEvent).getModifiers();
            }
            fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                    getActionCommand(), EventQueue.getMostRecentEventTime(),
                    modifiers));
        }
    }

    @Override
    public final void setSelected(boolean b) {
        if (!b) {
            setState(0);
        } else {
            setState(2);
        }
        super.setSelected(b);
    }

    public final void setState(int i) {
        if (i == 2 || i == 1) {
            super.setSelected(true);
        } else {
            super.setSelected(false);
        }
        state = i;
        listeners.dispatch(Integer.valueOf(i));
    }

    public final int getState() {
        return state;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        Object source = changeEvent.getSource();
        if (source instanceof SpinnerModel) {
            // The spinner's value must be an Integer, or this cast fails.
            if (((Integer) ((SpinnerModel) source).getValue()).intValue() == 0) {
                setState(0);
            } else {
                setState(2);
            }
        }
    }

}
