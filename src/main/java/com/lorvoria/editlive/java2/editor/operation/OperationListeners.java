/*
 * Keeps listeners in the order they were added and calls each one in turn with a single event per
 * fire. A listener added twice is called twice, and a remove takes away one occurrence.
 */
package com.lorvoria.editlive.java2.editor.operation;

import java.util.ArrayList;
import java.util.List;

public final class OperationListeners {

    private final List<OperationListener> listeners = new ArrayList<OperationListener>();

    public final void addListener(OperationListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(OperationListener listener) {
        listeners.remove(listener);
    }

    public final void fireEvent(int type, Operation op) {
        // One event object is built and shared by all listeners.
        final OperationEvent ev = new OperationEvent(type, op);
        for (OperationListener listener : listeners) {
            listener.operationChangeEvent(ev);
        }
    }

    public final void fireSimpleEvent(int type) {
        // Events of this kind carry a null operation.
        fireEvent(type, null);
    }

    public final void clearListeners() {
        listeners.clear();
    }
}
