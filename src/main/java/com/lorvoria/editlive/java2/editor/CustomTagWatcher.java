/*
 * Builds one change callback that, while the given Activatable is not active, first dispatches the
 * pane's state through the StateEventBroadcaster and then sends a custom inline event for each
 * custom tag spec whose kind is 0. The five collaborators are fixed at construction and shared by
 * every run of the callback. The callback is created once per watcher, and getChangeListener
 * returns that same instance on each call.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.CustomTagSpec;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import app.editor.Activatable;
import app.editor.EditLivePane;
import app.editor.EventFactory;
import app.editor.StateEventBroadcaster;
import app.editor.TagToggleAction;
import app.editor.ThunkAction;

import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * Provides a change listener that refreshes the editor state and reports
 * which span custom tags are present.
 */
final class CustomTagWatcher {

    private final StateEventBroadcaster handler;

    private final CustomTagController customTags;

    private final EditLivePane view;

    private final EventBroadcaster broadcaster;

    private final Activatable state;

    /**
     * Nothing runs while state.isActive() is true. Otherwise handler.dispatch runs before any
     * custom tag event is broadcast, so listeners see the refreshed state first.
     */
    private final ThunkAction changeListener = new ThunkAction() {
        @Override
        public final void run() {
            if (!state.isActive()) {
                handler.dispatch(view);
                final Map<HTML.Tag, CustomTagSpec> customViews = customTags.getCustomViews();
                // An empty map sends no custom events, but the state dispatch above has already
                // run.
                if (!customViews.isEmpty()) {
                    for (final Map.Entry<HTML.Tag, CustomTagSpec> entry : customViews.entrySet()) {
                        final HTML.Tag key = entry.getKey();
                        if (entry.getValue().getKind() == 0) {
                            // The ID is ON when TagToggleAction finds the tag applied in the view
                            // and OFF otherwise. The event carries the tag's string form, so one
                            // event is sent per matching tag on each run.
                            final int id = TagToggleAction.isTagApplied(view, key) ? TextEvent.CUSTOM_INLINE_UPDATE_ON : TextEvent.CUSTOM_INLINE_UPDATE_OFF;
                            broadcaster.broadcastEvent(EventFactory.create(id, key.toString()));
                        }
                    }
                }
            }
        }
    };

    public CustomTagWatcher(final StateEventBroadcaster handler,
    final CustomTagController customTags, final EditLivePane view, final EventBroadcaster broadcaster,
    final Activatable state) {
        this.handler = handler;
        this.customTags = customTags;
        this.view = view;
        this.broadcaster = broadcaster;
        this.state = state;
    }

    /**
     * Returns the same instance on every call, so a caller can later remove exactly the listener
     * it added.
     */
    public final ThunkAction getChangeListener() {
        return this.changeListener;
    }
}
