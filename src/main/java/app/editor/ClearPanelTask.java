/*
 * Empties a preview panel through rebuildPanel, using a ClearPanelThunk built from this task as
 * the action.
 */
package app.editor;

import javax.swing.JPanel;

final class ClearPanelTask extends ThunkAction {
    final JPanel panel;

    ClearPanelTask(JPanel resultsPanel) {
        this.panel = resultsPanel;
    }

    public void run() {
        EmbedPanelFactory.rebuildPanel(panel, new ClearPanelThunk(this));
    }
}
