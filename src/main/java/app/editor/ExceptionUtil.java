package app.editor;

/**
 * Lets fatal errors through catch-all handlers.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {}

    /**
     * Rethrows the throwable when it is fatal: an error of the virtual machine (such as running out
     * of memory), a linkage error or a thread being stopped. Anything else returns normally.
     */
    @SuppressWarnings("deprecation")
    public static void rethrowFatal(Throwable throwable) {
        // Each throw keeps the original instance and its stack trace. The three types are
        // disjoint, so the order of the checks doesn't matter.
        if (throwable instanceof VirtualMachineError) {
            throw (VirtualMachineError) throwable;
        }
        if (throwable instanceof LinkageError) {
            throw (LinkageError) throwable;
        }
        if (throwable instanceof ThreadDeath) {
            throw (ThreadDeath) throwable;
        }
    }
}
