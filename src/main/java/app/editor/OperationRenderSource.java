/*
 * Reports whether the selection touches any tracked operation. It asks the operation manager for
 * operations to render between selection start and end. A non-empty result goes out as one
 * IN_CHANGE_UPDATE event carrying that collection; an empty one gives NOT_IN_CHANGE_UPDATE with a
 * null parameter. No state is kept.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collection;
import java.util.Collections;

public final class OperationRenderSource implements TextEventSource {
    private final OperationManager operationManager;

    public OperationRenderSource(OperationManager editor) {
        this.operationManager = editor;
    }

    @Override
    public final Collection<TextEvent> createEvents(EditLivePane editor) {
        final Collection ops = operationManager.getOperationsToRenderInRange(editor.getSelectionStart(),
                editor.getSelectionEnd());

        final boolean hasOps = ! ops.isEmpty();

        final int eventId = hasOps ? TextEvent.IN_CHANGE_UPDATE : TextEvent.NOT_IN_CHANGE_UPDATE;
        final Object param = hasOps ? ops : null;

        return Collections.singleton(EditorEvents.create(eventId, param));
    }

    @Override
    public final void reset() {
    }
}
