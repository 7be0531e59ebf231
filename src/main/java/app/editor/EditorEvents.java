package app.editor;

import com.lorvoria.editlive.common.TextEvent;

/**
 * The names the editor's state sources and actions use for the events that EventFactory makes.
 */
public final class EditorEvents {

    private EditorEvents() {
    }

    public static TextEvent create(int eventType) {
        return EventFactory.create(eventType);
    }

    public static TextEvent create(int eventType, Object extraObject) {
        return EventFactory.create(eventType, extraObject);
    }

    /**
     * These three make the same event as create(eventType, extraObject).
     */
    public static TextEvent createEvent(int eventType, Object extraObject) {
        return EventFactory.create(eventType, extraObject);
    }

    public static TextEvent withData(int eventType, Object data) {
        return EventFactory.create(eventType, data);
    }

    /**
     * The page width event, carrying the state's width (-1 for auto) as CustomSizeDialog sends it.
     */
    public static TextEvent forToolbarState(ToolbarState state) {
        // sizeOf gives -1 for auto, and the width goes to createIndexed rather than as extra data.
        return EventFactory.createIndexed(ToolbarState.sizeOf(state));
    }
}
