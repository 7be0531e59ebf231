/*
 * Consumes a TextEvent by posting a DeferredInvokeTask for the context's current pane and then
 * marking the event handled, so the tag dialog opens when the posted task runs rather than inside
 * accept.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.context.EditorContext;
import com.lorvoria.editlive.common.EditorController;

final class DeferredTextListener extends ValueConsumer {

    private EditorContext editor;
    final EditorController controller;

    DeferredTextListener(final EditorContext contextX, final EditorController eventControllerX) {
        editor = contextX;
        controller = eventControllerX;
    }

    @Override
    public final void accept(final Object o) {
        // An argument that is not a TextEvent fails this cast with ClassCastException.
        final TextEvent e = (TextEvent) o;

        final EditLivePane editorPane = editor.getEditor();
        editor.post(new DeferredInvokeTask(this, editorPane));
        e.setHandled(true);
    }
}
