/*
 * Backs the Registry interface with java.util.prefs, storing string properties under a fixed node
 * below the current user's root.
 */
package app.editor;

import com.lorvoria.registry.Registry;

import java.util.prefs.Preferences;

/**
 * Stores the application preferences that should be persisted between application launches.
 *
 */
public final class PreferencesRegistry implements Registry {
    private final Preferences prefs = Preferences.userRoot().node("Lorvoria");

    @Override
    public final void addProperty(String key, String value) {
        prefs.put(key, value);
    }

    @Override
    public final void removeProperty(String key) {
        prefs.remove(key);
    }

    @Override
    public final boolean contains(String key) {
        return findEntry(key).isPresent();
    }

    @Override
    public final String getProperty(String name) {
        // An absent key yields an empty string, so this cannot tell a missing key from one stored
        // as empty; contains tells them apart.
        return findEntry(name).orValue("");
    }

    private Maybe<String> findEntry(String key) {
        // Passing null as the default makes get return null for an absent key, which
        // Maybe.ofNullable turns into an empty result.
        return Maybe.ofNullable(prefs.get(key, null));
    }
}
