package com.lorvoria.editlive.common;

/**
 * Told when the editor has crashed.
 */
public interface CrashListener {
    /**
     * It is given no arguments, so the listener learns nothing of the cause.
     */
    void crashed();
}
