package app.editor;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The design panes that are in use; a pane leaves it when it is cleaned up.
 */
public final class EditorRegistry {

    /**
     * Weak keys let a pane that is never unregistered still be collected. The synchronized map
     * allows calls from any thread.
     */
    private static final Set<EditLivePane> panes = Collections.newSetFromMap(
            Collections.synchronizedMap(new WeakHashMap<EditLivePane, Boolean>()));

    private EditorRegistry() {
    }

    public static void register(EditLivePane pane) {
        panes.add(pane);
    }

    public static void unregister(EditLivePane pane) {
        panes.remove(pane);
    }
}
