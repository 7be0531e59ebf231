package app.editor;

/**
 * Runs code so that an OutOfMemoryError it throws is handled instead of propagating to the caller.
 *
 */
public final class SafeExecution {
    /**
     * Out-of-memory errors are both logged and passed to AppletErrorNotifier's listener.
     */
    private static final ValueConsumer<Throwable> errorHandler = CallbackExecutors.sequence(ErrorLogger.errorConsumer, AppletErrorNotifier.errorListener);

    /**
     * The wrapped thunk returns null instead of throwing when the supplier runs out of memory, so
     * callers must handle a null result.
     */
    public static <A> Thunk<A> guardSupplier(final Thunk<A> supplier) {
        return new Thunk<A>() {
            @Override
            public A get() {
                return supplyOrNull(supplier);
            }
        };
    }

    /**
     * @param action The action to wrap.
     * @return a new ThunkAction which reports an OutOfMemoryError thrown by the action instead of propagating it.
     */
    public static ThunkAction guardAction(final ThunkAction action) {
        return new ThunkAction() {
            @Override
            public void run() {
                runLogged(action);
            }
        };
    }

    /**
     * Runs the supplier, reporting an OutOfMemoryError and returning null if one occurs.
     *
     * @param supplier The thunk to execute.
     * @param <A>      The result type.
     * @return null if an out of memory error occurred, else the output of supplier.
     */
    public static <A> A supplyOrNull(final Thunk<A> supplier) {
        return supplyOrReport(supplier, errorHandler);
    }

    /**
     * Runs the first action and runs the second one if an OutOfMemoryError occurs.
     *
     * @param thuunk          The action to run.
     * @param errorReporter   The action to run if an OutOfMemoryError occurs.
     */
    public static void runOrElse(final ThunkAction thuunk, final ThunkAction errorReporter) {
        // Only OutOfMemoryError is caught; other errors and runtime exceptions still reach the
        // caller.
        try {
            thuunk.run();
        } catch (OutOfMemoryError err) {
            // The error itself is not given to the fallback or to the shared handler; the fallback
            // alone decides what to report.
            errorReporter.run();
        }
    }

    /**
     * Executes a supplied Thunk returning null on an OutOfMemoryError.
     *
     * @param supplier      The supplier to run.
     * @param errorReporter What to do if an error occurs.
     * @param <A>           The type of output to run.
     * @return If an error occured then the result is null, otherwise it is the value supplied.
     */
    public static <A> A supplyOrReport(Thunk<A> supplier, ValueConsumer<Throwable> errorReporter) {
        // A supplier that legitimately returns null looks the same as one that failed.
        try {
            return supplier.get();
        } catch (OutOfMemoryError err) {
            errorReporter.accept(err);
            return null;
        }
    }

    /**
     * Safely runs a thunk that can potential output an exception which should be rethrown.
     *
     * @param thrower Anything which can run something that blows up.
     * @param <T>     The type of exception that the supplied thrower can output.
     * @throws T The same exception which is thrown by the thrower.
     */
    public static <T extends Throwable> void runSafely(ThrowingThunk<T> thrower) throws T {
        // Checked exceptions of type T and everything except OutOfMemoryError still propagate.
        try {
            thrower.run();
        } catch (OutOfMemoryError err) {
            errorHandler.accept(err);
        }
    }

    /**
     * Runs the action, reporting an OutOfMemoryError instead of propagating it.
     *
     * @param action The action which may fail.
     */
    public static void runLogged(ThunkAction action) {
        // Same handling as runSafely, for actions that throw no checked exception.
        try {
            action.run();
        } catch(OutOfMemoryError err) {
            errorHandler.accept(err);
        }
    }

    private SafeExecution() {
    }
}
