package com.lorvoria.editlive.java2.editor.actionhandler;

import java.beans.PropertyChangeListener;

/**
 * Keeps an action disabled for good: the HTML view when the source editor is turned off.
 */
final class AlwaysDisabledFilter implements EnabledFilter {

    AlwaysDisabledFilter() {
    }

    @Override
    public boolean isEnabled() {
        // Always false, so an action carrying this filter stays disabled whatever its own flag
        // says.
        return false;
    }

    /** The filter never changes, so there is nothing to tell. */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }
}
