package app.editor;

/**
 * How an editor action is batched when it is scheduled: the batch mode number.
 */
final class BatchOptions {

    /**
     * Fixed once constructed; no range is checked here.
     */
    final int mode;

    BatchOptions(int mode) {
        this.mode = mode;
    }
}
