package com.lorvoria.editlive.java2.editor.operation;

/**
 * An exception wrapper for Operations/Actions.
 */
public final class OperationException extends Exception {
    /**
     * Wraps the cause so callers handle one checked exception type.
     */
    public OperationException(Throwable target) {
        super(target);
    }
}
