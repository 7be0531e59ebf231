/*
 * When run, adds a label with resource string 1652 to the panel held by the given ClearPanelTask.
 */
package app.editor;

import javax.swing.JLabel;

final class ClearPanelThunk extends ThunkAction {
    private ClearPanelTask task;
    ClearPanelThunk(ClearPanelTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        JLabel label = ComponentFactory.newLabel(ResourceStrings.getString(1652));
        this.task.panel.add(label);
    }
}
