package com.lorvoria.editlive.applets;

/**
 * The applet's life: INITIAL until init, OPENING while the editor loads, then OPEN, or FAILED when
 * it could not load; STOPPING while the browser stops it, CLOSING and CLOSED as it is torn down.
 */
enum LifecycleStage {
    INITIAL,
    OPENING,
    /**
     * Only in this stage does InitOutcomeNotifier call the page's onInitComplete function.
     */
    OPEN,
    FAILED,
    STOPPING,
    CLOSING,
    CLOSED
}
