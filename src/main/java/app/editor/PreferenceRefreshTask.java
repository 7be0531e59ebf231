/*
 * Deferred task that finds the pane's leaf view at a stored offset and reports a change to that
 * view's preferred width and height, which prompts it to be laid out again.
 */
package app.editor;

import javax.swing.text.View;

final class PreferenceRefreshTask extends ThunkAction {

    private EditLivePane editor;
    private int offset;

    PreferenceRefreshTask(final EditLivePane editor, final int offset) {
        this.editor = editor;
        this.offset = offset;
    }

    @Override
    public final void run() {
        final View leafViewAt = editor.getLeafViewAt(offset);
        leafViewAt.preferenceChanged(leafViewAt, true, true);
    }
}
