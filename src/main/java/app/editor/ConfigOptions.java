/*
 * Holds an enabled flag that starts true; every call to setEnabled asks each registered TableView
 * to invalidate its layout, and views are held as weak keys so registering one does not keep it
 * alive.
 */
package app.editor;

import java.util.WeakHashMap;

public final class ConfigOptions {
    private boolean enabled;
    private final WeakHashMap<TableView, Void> listeners = new WeakHashMap<>();

    public ConfigOptions() {
        enabled = true;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;

        for (final TableView listener : listeners.keySet()) {
            if (listener != null) {
                listener.invalidateLayout();
            }
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void addListener(final TableView tv) {
        listeners.put(tv, null);
    }
}
