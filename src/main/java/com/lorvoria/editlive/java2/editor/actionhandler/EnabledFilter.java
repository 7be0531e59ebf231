package com.lorvoria.editlive.java2.editor.actionhandler;

import java.beans.PropertyChangeListener;

/**
 * A condition an action must meet to be enabled. Listeners hear an "enabled" property change
 * each time the condition turns.
 */
public interface EnabledFilter {

    boolean isEnabled();

    /**
     * The listener hears "enabled" property changes.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);
}
