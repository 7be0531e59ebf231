/*
 * Extends the library EventBroadcaster with listener and callback registration, removal of all
 * listeners, and broadcasts carrying data or a refresh request.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.EventBroadcaster;

public interface EditorEventBroadcaster extends EventBroadcaster {
    void addListener(EventListener listener);
    void addCallback(Callback<TextEvent> callback);
    void removeListener(EventListener listener);
    void clearListeners();
    void broadcastEventWithData(int id, Object data);
    void broadcastRefresh();
}
