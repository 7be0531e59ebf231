/*
 * Turns colour menu events into deferred formatting tasks. applyFontSize and applyBackgroundColor
 * pick a colour value through resolveText, wrap it in a ForegroundColorAction or
 * BackgroundColorFormat, and hand it to dispatchLater. dispatchLater posts a task that applies the
 * format to the pane through the context's modifier and source supplier. Both steps read the
 * editor context and controller stored in the handler.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

/**
 * Handles the text colour and background colour events of the editor.
 *
 */
final class EditorEventHandler {
    final EditorContext editor;
    final EditorController eventBus;
    EditorEventHandler(EditorContext editorInstance, EditorController editorController) {
        editor = editorInstance;
        eventBus = editorController;
    }

    /**
     * The modifier and source supplier are fetched when the posted task runs, not when it is
     * posted.
     */
    private void dispatchLater(final CharacterFormatAction task, final EditLivePane pane) {
        editor.post(new ThunkAction() {
            @Override
            public final void run() {
                task.apply(editor.getModifier(), pane, editor.getAccess().getSourceSupplier());
            }
        });
    }

    /**
     * A non-empty extra string on the event wins. Otherwise the current value is passed to
     * ComponentSetup.applyBackgroundColor, and the result is whatever chooseColorHex returns for
     * the editor settings.
     */
    private String resolveText(TextEvent event, String currentFontSize) {
        String value;
        if (event.getExtraString() != null && !"".equalsIgnoreCase(event.getExtraString())) {
            value = event.getExtraString();
        } else {
            ComponentSetup.applyBackgroundColor(eventBus, currentFontSize);
            value = ComponentSetup.chooseColorHex(editor.settings());
        }
        return value;
    }

    /**
     * Applies the resolved value as a ForegroundColorAction, seeded with the pane's current colour
     * and the config's use-font-colour flag; a null value posts nothing.
     */
    static void applyFontSize(EditorEventHandler handler, TextEvent event) {
        final EditLivePane pane = handler.editor.getEditor();
        String value = handler.resolveText(event, ForegroundColorAction.currentColor(pane));
        boolean preserve = handler.eventBus.getConfig().isUseFontColor();
        if (value != null) {
            handler.dispatchLater(new ForegroundColorAction(value, preserve), pane);
        }
    }

    /**
     * Same flow, using the pane's current background hex and a BackgroundColorFormat.
     */
    static void applyBackgroundColor(EditorEventHandler handler, TextEvent event) {
        final EditLivePane pane = handler.editor.getEditor();
        final String currentValue = handler.resolveText(event,
                BackgroundColorFormat.currentBackgroundHex(pane));
        if (currentValue != null) {
            handler.dispatchLater(new BackgroundColorFormat(currentValue), pane);
        }
    }
}
