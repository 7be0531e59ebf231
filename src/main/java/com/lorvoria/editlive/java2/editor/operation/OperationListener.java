package com.lorvoria.editlive.java2.editor.operation;

/**
 * Told of each change to the operations of an OperationManager.
 */
public interface OperationListener {

    /**
     * The event describes the one change being reported.
     */
    void operationChangeEvent(OperationEvent event);
}
