package com.lorvoria.editlive.plugins;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Raises TextEvents to the editor's listeners; plugins and host programs register here as bean
 * listeners, which see each event before the editor's own listeners.
 */
public interface EventBroadcaster {
    void registerBeanEditorListener(EventListener listener);
    void removeBeanEditorListener(EventListener listener);
    void broadcastEvent(TextEvent event);
    void broadcastSimpleEvent(int command);
    /**
     * Delivers the event on the Swing event thread instead of the calling thread.
     */
    void broadcastEventOnSwingThread(TextEvent event);
}
