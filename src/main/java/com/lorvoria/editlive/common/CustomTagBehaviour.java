/*
 * Holds one mutable breakOutOfInlineTag flag, false until setBreakOutOfInlineTag changes it; the
 * class adds no other state.
 */
package com.lorvoria.editlive.common;

public final class CustomTagBehaviour {

    private boolean breakOutOfInlineTag;

    public final void setBreakOutOfInlineTag( boolean breakOutOfInlineTag ) {
        this.breakOutOfInlineTag = breakOutOfInlineTag;
    }

    public final boolean isBreakOutOfInlineTag() {
        return breakOutOfInlineTag;
    }
}
