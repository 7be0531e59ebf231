package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Keeps a list button selected while the caret is in its kind of list: its own event selects it,
 * the events of the other kinds (and of no list) deselect it.
 */
final class ListStyleListener implements EventListener {
    private final LorvoriaAction action;
    private final int styleIndex;
    private final int[] otherIndexes;

    ListStyleListener(LorvoriaAction action, int styleIndex, int[] otherIndexes) {
        this.action = action;
        this.styleIndex = styleIndex;
        this.otherIndexes = otherIndexes;
    }

    @Override
    public final void raiseEvent(TextEvent event) {
        final int command = event.getActionCommand();
        // styleIndex is checked first, so it selects even if it also appears among otherIndexes.
        if (command == styleIndex) {
            action.setSelected(true);
        } else {
            // A command in neither leaves the selection as it is.
            for (int index : otherIndexes) {
                if (command == index) {
                    action.setSelected(false);
                }
            }
        }
    }
}
