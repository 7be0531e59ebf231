package app.editor;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Runs a task with the editor's own permissions rather than those of whoever called in, so
 * page-script calls into the applet can still reach what the editor may.
 */
public final class PrivilegedRunner {

    private PrivilegedRunner() {
    }

    @SuppressWarnings("removal")
    public static void runPrivileged(final ThunkAction task) {
        // Permissions come from this class's protection domain. Unchecked exceptions from the task
        // propagate unchanged.
        AccessController.doPrivileged(new PrivilegedAction<Unit>() {
            public Unit run() {
                // The Unit result is discarded by runPrivileged.
                return task.get();
            }
        });
    }
}
