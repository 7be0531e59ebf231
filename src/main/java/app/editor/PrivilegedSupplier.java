package app.editor;

import java.security.PrivilegedAction;

/**
 * Runs a supplier as a privileged action.
 *
 * @param <T> type of computed value
 */
final class PrivilegedSupplier<T> implements PrivilegedAction<T> {
    private Thunk<T> supplier;

    PrivilegedSupplier(Thunk<T> supplier) {
        this.supplier = supplier;
    }

    /**
     * Runs inside AccessController.doPrivileged.
     */
    final public T run() {
        return supplier.get();
    }
}
