/*
 * An enabled flag whose changes tell the editor's style manager to recompute styles.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;

public final class StyleChangeOption extends ConfigHolder {

    private final ELJBean rangeSelectionEditor;

    public StyleChangeOption(final ConfigItem ci, final ELJBean rangeSelectionEditor) {
        super(ci, true);
        this.rangeSelectionEditor = rangeSelectionEditor;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Only a real change acts, so setting the same value twice sends no notice. Before the
        // editor finishes initialising, the flag changes without notifying.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            if (rangeSelectionEditor.isInitFinished()) {
                rangeSelectionEditor.getStyleManager().notifyOfStyleChanges();
            }
        }
    }

}
