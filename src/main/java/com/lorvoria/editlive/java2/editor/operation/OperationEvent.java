/*
 * Immutable pair of an action code and the operation whose status change it reports.
 */
package com.lorvoria.editlive.java2.editor.operation;

/**
 * A simple bean representing an event change in Operation status.
 */
public final class OperationEvent {
    /**
     * These are the action codes that getType returns. The constructor does not check the code, so
     * any int can be stored.
     */
    public static final int ADD_ACTION = 1;
    public static final int REMOVE_ACTION = 2;
    public static final int ACCEPT_ACTION = 3;
    public static final int REJECT_ACTION = 4;
    public static final int ACCEPT_ALL_ACTION = 5;
    public static final int REJECT_ALL_ACTION = 6;

    /**
     * Marker for an untracked change.
     */
    public static final int UNTRACKED_CHANGE = 7;

    private final int type;
    private final Operation operation;

    public OperationEvent(int type, Operation operation) {
        this.type = type;
        this.operation = operation;
    }

    public final Operation getOperation() {
        return operation;
    }

    public final int getType() {
        return type;
    }
}
