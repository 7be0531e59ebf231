/*
 * Takes the width and height chosen in the table grid, packs them into a Dimension, and raises
 * INSERT_TABLE_WIZARD_ACTION with it through the owning menu's delegating listener.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.Dimension;

final class PageSizeHandler extends BiValueConsumer<Integer, Integer> {
    private PageMenu owner;
    PageSizeHandler(PageMenu owner) {
        this.owner = owner;
    }
    @Override
    public final void accept(final Integer t, final Integer u) {
        final Dimension d = new Dimension(t, u);

        owner._delegatingEventListener.raiseEvent(EditorEvents.withData(TextEvent.INSERT_TABLE_WIZARD_ACTION, d));
    }
}
