/*
 * Times a load from start to stop and throws ApplicationError at a checkpoint once the elapsed
 * time exceeds minTimeoutSeconds, at most once per load. The start and timed-out state is shared
 * by every caller of one instance. runWithTimeoutAndFallback wraps a thunk in start and stop and
 * runs a timeout action before the error is rethrown.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Tracks how long a load takes and aborts it once it exceeds a time limit.
 */
public final class TimeoutLoadTracker implements LoadTracker {
    private static final Log LOG = LogFactory.getLog(TimeoutLoadTracker.class);

    private long startTime;
    private boolean loading;
    private boolean timedOut;
    private final ThunkAction onTimeout;
    private int minTimeoutSeconds = 10;

    private TimeoutLoadTracker(ThunkAction onTimeout) {
        this.onTimeout = onTimeout;
    }

    public TimeoutLoadTracker() {
        this(CallbackExecutors.NOOP);
    }

    public final void start() {
        // A start during a running load is ignored, keeping the earlier start time and timed-out
        // flag.
        if (!loading) {
            startTime = System.currentTimeMillis();
            loading = true;
            timedOut = false;
        }
    }

    public final void setMinTimeout(final int i) {
        if (i > 0) {
            minTimeoutSeconds = i;
        } else {
            throw new IllegalArgumentException("Invalid value " + i + " for MinCrashTimeout");
        }
    }

    public final void checkpoint() {
        checkElapsed(null, false);
    }

    public final void markProgress(String msg) {
        checkElapsed(msg, true);
    }

    private void checkElapsed(String msg, boolean logProgress) {
        if (loading) {
            float secondsElapsed = elapsedSeconds();
            if (logProgress) {
                LOG.debug("load progress, after " + msg + ": " + secondsElapsed + 's');
            }
            // The comparison is strict on the rounded value: with the default 10, 10049 ms rounds
            // to 10.0 and passes, while 10050 ms rounds to 10.1 and throws.
            if (secondsElapsed > minTimeoutSeconds && !timedOut) {
                timedOut = true;
                throw new ApplicationError();
            }
        }
    }

    private float elapsedSeconds() {
        if (loading) {
            // Rounds to tenths of a second: 12345 ms becomes 123.45, rounds to 123 and is returned
            // as 12.3.
            return (float) (Math.round((System.currentTimeMillis() - startTime) / 100f)) / 10f;
        }
        return 0f;
    }

    public synchronized final void stop() {
        finish(false);
    }

    public synchronized final void finish(boolean trace) {
        if (loading) {
            if (trace) {
                LOG.debug("load progress, complete: " + elapsedSeconds() + 's');
            }
            startTime = -1L;
            loading = false;
        }
    }

    /**
     * The onTimeout parameter hides the field; stop in finally ends the load even when start found
     * one already running.
     */
    public final <T> T runWithTimeoutAndFallback(ThunkAction onTimeout, Thunk<T> thunk) {
        start();
        try {
            return thunk.get();
        } catch(ApplicationError timeout) {
            onTimeout.run();
            throw timeout;
        } finally {
            stop();
        }
    }

    public final <T> T runWithTimeout(Thunk<T> thunk) {
        return runWithTimeoutAndFallback(onTimeout, thunk);
    }
}
