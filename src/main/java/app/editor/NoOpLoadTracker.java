/*
 * LoadTracker that never times out: every tracking method does nothing, and both run methods just
 * call the thunk and return its result.
 */
package app.editor;

public final class NoOpLoadTracker implements LoadTracker {
    public final void start() {
    }

    public final void setMinTimeout(int i) {
    }

    public final void checkpoint() {
    }

    public final void markProgress(String msg) {
    }

    public final void stop() {
    }

    public final void finish(boolean log) {
    }

    public final <T> T runWithTimeoutAndFallback(ThunkAction onTimeout, Thunk<T> thunk) {
        return thunk.get();
    }

    public final <T> T runWithTimeout(Thunk<T> thunk) {
        return thunk.get();
    }
}
