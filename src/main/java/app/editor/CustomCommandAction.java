package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;

/**
 * A command the configuration adds by name: performing it raises the custom action event (82)
 * of type raise-event with the command's name as its value, for the host to act on.
 */
public final class CustomCommandAction extends LorvoriaAction {

    private final ActionManager manager;
    private final String name;

    public CustomCommandAction(ActionManager manager, ConfigSettings settings, String name) {
        super(name);
        this.manager = manager;
        this.name = name;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TextEvent event = EventFactory.create(82, name, CustomAction.RAISEEVENT);
        manager.getForwardingListener().raiseEvent(event);
        super.actionPerformed(e);
    }
}
