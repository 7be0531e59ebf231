/*
 * Fans editor state out to listeners. dispatch asks each source, in the collection's iteration
 * order, for its events and passes every one to the EditorEventBroadcaster. resetAll forwards
 * reset to every source. disable cannot be undone: it stops dispatch and swaps in an empty source
 * list, so later resetAll calls reach no source.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

public final class StateEventBroadcaster {
    private final EditorEventBroadcaster broadcaster;
    private Collection<TextEventSource> sources;
    private boolean enabled = true;

    private StateEventBroadcaster(EditorEventBroadcaster broadcaster, Collection<TextEventSource> sources) {
        this.broadcaster = broadcaster;
        this.sources = sources;
    }

    public static StateEventBroadcaster create(EditorEventBroadcaster broadcaster, Collection<TextEventSource> sources) {
        return new StateEventBroadcaster(broadcaster, sources);
    }

    public final void dispatch(EditLivePane editor) {
        if (enabled) {
            for (final TextEventSource source : sources) {
                final Collection<TextEvent> events = source.createEvents(editor);
                for (final TextEvent event : events) {
                    broadcaster.broadcastEvent(event);
                }
            }
        }
    }

    public final void resetAll() {
        for (TextEventSource source : sources) {
            source.reset();
        }
    }

    public final void disable() {
        enabled = false;
        sources = Collections.emptyList();
    }
}
