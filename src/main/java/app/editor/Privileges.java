/*
 * Runs actions and suppliers through AccessController.doPrivileged, either immediately or through
 * wrappers that do so each time they are invoked.
 */
package app.editor;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class Privileges {
    public static ThunkAction wrapPrivileged(final ThunkAction action) {
        return new ThunkAction() {
            final public void run() {
                runPrivileged(action);
            }
        };
    }

    /**
     * Each get call runs the supplier privileged and returns its result.
     */
    public static <T> Thunk<T> wrapPrivilegedSupplier(final Thunk<T> supplier) {
        return new Thunk<T>() {
            final public T get() {
                return AccessController.doPrivileged(new PrivilegedSupplier<T>(supplier));
            }
        };
    }

    public static void runPrivileged(final ThunkAction action) {
        // Adapts the void action to PrivilegedAction by returning Unit.INSTANCE.
        AccessController.doPrivileged(new PrivilegedAction<Unit>() {
            final public Unit run() {
                action.run();
                return Unit.INSTANCE;
            }
        });
    }
}
