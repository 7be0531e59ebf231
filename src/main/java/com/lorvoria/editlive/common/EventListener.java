package com.lorvoria.editlive.common;

/**
 * Receives the TextEvents that the editor broadcasts; a listener that acts on an event may mark it
 * handled, so later listeners skip it.
 */
public interface EventListener {
    /**
     * Skip an event an earlier listener has already marked handled; mark it handled after acting
     * on it.
     */
    void raiseEvent(TextEvent event);
}
