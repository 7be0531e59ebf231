/*
 * Wraps the editor's registry and forwards every call to it. Adding or removing a key that starts
 * with the product key, or that equals component id, throws IllegalArgumentException instead.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.registry.Registry;

/**
 * Shim to block undesired changes of the registry.
 */
public final class TrialRegistry implements Registry {

    private final Registry delegate;

    public TrialRegistry() {
        delegate = EditorController.getRegistry();
    }

    public final void addProperty(String key, String value) {
        guardTrialSetting(key);
        delegate.addProperty(key, value);
    }

    public final void removeProperty(String key) {
        guardTrialSetting(key);
        delegate.removeProperty(key);
    }

    private static void guardTrialSetting(String key) {
        // The prefix check is case-sensitive while the component id comparison ignores case; a
        // null key throws NullPointerException.
        if (key.startsWith(IdGenerator.productKey()) || "component id".equalsIgnoreCase(key)) {
            throw new IllegalArgumentException("Altering 30-day trial settings is not allowed");
        }
    }

    public final boolean contains(String key) {
        return delegate.contains(key);
    }

    public final String getProperty(String s) {
        return delegate.getProperty(s);
    }
}
