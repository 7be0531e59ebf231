package com.lorvoria.editlive.java2.editor;

import java.util.BitSet;

/**
 * A constant bit set of the eight codes 33 to 40.
 */
final class SpecialCharSet extends BitSet {
    /**
     * Sets bits 33 to 40 inclusive, eight in all; the order of calls has no effect.
     */
    public SpecialCharSet() {
        super();
        set(36);
        set(35);
        set(37);
        set(39);
        set(38);
        set(40);
        set(34);
        set(33);
    }
}
