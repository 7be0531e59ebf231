package app.editor;

/**
 * Loading process state.
 */
public enum LoadState {
    /**
     * INITIAL goes to LOADING on load, then LOADED or FAILED.
     */
    INITIAL, LOADING, LOADED, FAILED
}
