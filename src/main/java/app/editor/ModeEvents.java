/*
 * Maps an editor mode to a text event id and broadcasts it through the given broadcaster, either
 * at once or later as a ThunkAction queued with Dispatch.runLater.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.mode.EditorMode;

import java.io.Serializable;

public final class ModeEvents implements Serializable {

    /**
     * The mode and broadcaster are captured by the anonymous action and read only when it runs.
     */
    public static void scheduleModeEvent(final EditorMode mode, final EditorEventBroadcaster broadcaster) {
        Dispatch.runLater(new ThunkAction() {
            @Override
            public final void run() {
                broadcastModeEvent(mode, broadcaster);
            }
        });
    }

    /**
     * Any mode other than CODE, including null, yields the design-view event.
     */
    public static void broadcastModeEvent(final EditorMode mode, final EditorEventBroadcaster broadcaster) {
        // event ids for code mode and design mode
        broadcaster.broadcastSimpleEvent(mode == EditorMode.CODE ? TextEvent.TEXT_VIEW_ACTION : TextEvent.DESIGN_VIEW_ACTION);
    }
}
