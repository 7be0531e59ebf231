/*
 * Keeps a toolbar action's label and selected flag in step with a boolean held in ConfigHolder.
 * The constructor registers the object for bean events, updates the action under actionId and then
 * applies the stored state. Each matching event on a licensed bean flips the flag, relabels the
 * action and repaints the pane; focus returns to the pane either way.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.net.URL;

import javax.swing.Action;
import javax.swing.JTextPane;

/**
 * Adds a checkbox style single button that changes it's label depending on whether it's selected or not.
 *
 */
public final class ToggleAction implements EventListener {
    private ELJBean bean;
    private ConfigHolder state;
    private LorvoriaAction action;
    private final String selectedLabel;
    private final String unselectedLabel;
    private final JTextPane textPane;
    private final String actionId;
    private final URL iconUrl;

    public ToggleAction(ELJBean bean, JTextPane textPane, ConfigHolder state, String actionId, String selectedLabel, String unselectedLabel, URL iconUrl) {

        // Checked before anything is registered, so a failed construction leaves no listener
        // behind on the broadcaster.
        if (!bean.isInitFinished()) {
            throw new IllegalStateException("This button should only be created after " +
                    "(or during) the TextEvent.INIT_COMPLETE event.  It checks that the bean.isInitFinished method returns" +
                    " true.");
        }


        this.bean = bean;
        this.state = state;
        this.iconUrl = iconUrl;
        bean.getEventBroadcaster().registerBeanEditorListener(this);
        this.actionId = actionId;
        this.selectedLabel = selectedLabel;
        this.unselectedLabel = unselectedLabel;
        this.textPane = textPane;

        // The action starts with the selected label; setSelected then swaps in the unselected one
        // if the stored state is off, and writes the same value back to state.
        action = bean.getActionController().updateAction(actionId, new ActionProperties(iconUrl, selectedLabel));
        setSelected(state.isEnabled());
    }

    @Override
    public final void raiseEvent(TextEvent event) {
        if (action != null && event.isRaiseEventAction(actionId)) {
            if (bean.isLicensedForEnterpriseEdition(true)) {
                event.setHandled(true);
                // setSelected writes the flipped value into state, so the state.isEnabled read on
                // the next line already sees the new value.
                setSelected(!state.isEnabled());
                action.setSelected(state.isEnabled());
                textPane.repaint();
            }
            textPane.requestFocus();
        }
    }

    public final void setSelected(boolean selected) {
        if (selected) {
            setLabel(selectedLabel);
        } else {
            setLabel(unselectedLabel);
        }
        state.setEnabled(selected);
    }

    /**
     * A null action leaves the label alone, while setSelected still records the state.
     */
    private void setLabel(String label) {
        if (action != null) {
            action.putValue(Action.NAME, label);
        }
    }
}
