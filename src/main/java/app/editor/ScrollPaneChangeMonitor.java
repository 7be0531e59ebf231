/*
 * Adds one change listener to the models of both scroll bars of a pane, and removes it on demand.
 * The caller hears scrolling only between attach and detach.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ScrollPaneChangeMonitor {

    private final JScrollPane pane;
    private final ChangeListener listener;

    private ScrollPaneChangeMonitor(final JScrollPane pane, final ChangeListener cl) {
        this.pane = pane;
        this.listener = cl;
    }

    public static ScrollPaneChangeMonitor install(final JScrollPane pane, final Mapper<ChangeEvent, Unit> listener) {
        final ScrollPaneChangeMonitor service = new ScrollPaneChangeMonitor(pane, ActionListenerWrapper.toChangeListener(listener));
        // install leaves the monitor detached; nothing is heard until attach is called.
        service.detach();
        return service;
    }

    /**
     * Each attach adds the listener again, so two attaches with no detach between them register it
     * twice on each model.
     */
    public void attach() {
        for (final BoundedRangeModel brm : getScrollBarModels()) {
            brm.addChangeListener(listener);
        }
    }

    public void detach() {
        for (final BoundedRangeModel brm : getScrollBarModels()) {
            brm.removeChangeListener(listener);
        }
    }

    private List<BoundedRangeModel> getScrollBarModels() {
        // Fetches both models on each call rather than storing them.
        return Arrays.asList(pane.getHorizontalScrollBar().getModel(), pane.getVerticalScrollBar().getModel());
    }
}
