package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Shows the icon for the text direction at the caret: each time the direction event (350) names
 * an orientation, the action takes the icon paired with it. An unknown direction keeps the icon.
 */
public final class OrientationIconListener implements EventListener {

    private final LorvoriaAction action;
    private final List<Pair<java.awt.ComponentOrientation, Icon>> icons;

    public OrientationIconListener(LorvoriaAction action, List<Pair<java.awt.ComponentOrientation, Icon>> icons) {
        this.action = action;
        this.icons = icons;
    }

    @Override
    public void raiseEvent(TextEvent event) {
        if (event.getActionCommand() != 350) {
            return;
        }
        for (Pair<java.awt.ComponentOrientation, Icon> pair : icons) {
            if (pair.first.equals(event.getExtraObject())) {
                action.putValue(Action.SMALL_ICON, pair.second);
                return;
            }
        }
    }
}
