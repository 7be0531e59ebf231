package com.lorvoria.editlive.java2.editor;

/**
 * Represents the two edit modes: CODE and DESIGN.
 */
public enum EditMode {
    /** Code mode */
    CODE,
    /** Design mode */
    DESIGN;

    public final boolean isCode() {
        return this == CODE;
    }

    public final boolean isDesign() {
        return this == DESIGN;
    }

    /**
     * Find toggled mode value. CODE -> DESIGN; DESIGN -> CODE
     *
     * @return  toggled mode
     */
    public final EditMode toggle() {
        return (this == CODE)? DESIGN : CODE;
    }
}
