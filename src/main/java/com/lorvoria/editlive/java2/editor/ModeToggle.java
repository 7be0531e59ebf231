package com.lorvoria.editlive.java2.editor;

/**
 * A ModeToggle keeps track of the current edit mode (code or design) and allows
 * the mode to be toggled.
 */
public final class ModeToggle {
    private EditMode mode;

    /**
     * initialValue must not be null, since every query dereferences mode.
     */
    public ModeToggle(EditMode initialValue) {
        this.mode = initialValue;
    }

    public final boolean isDesign() {
        return mode.isDesign();
    }

    public final boolean isCode() {
        return mode.isCode();
    }

    /**
     * Switches between CODE and DESIGN.
     */
    public final void toggle() {
        mode = mode.toggle();
    }

    public final void setMode(EditMode value) {
        mode = value;
    }
}
