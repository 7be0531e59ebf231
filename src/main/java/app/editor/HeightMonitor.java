/*
 * Keeps an outer container's height in step with the editor's content while the vertical scroll
 * bar is hidden. It reads the design text pane's preferred height and adds the space the container
 * uses outside the scroll viewport, then reports the sum to a consumer. Two shared values drive
 * this: shown, which fullscreen clears to stop reports, and lastHeight, the last preferred height
 * seen. Setup waits on the event queue until the container is no longer collapsed, reports once,
 * then rechecks on document, zoom and panel changes. createCallback binds this to a named
 * JavaScript function on an applet.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorPanel;

import java.awt.Container;
import java.util.Collections;

import javax.swing.JScrollPane;

public final class HeightMonitor {

    private static final Log log = LogFactory.getLog(HeightMonitor.class);

    private HeightMonitor() {
    }

    /**
     * Reports the preferred height of the editor's content to the given
     * consumer while the vertical scroll bar is kept hidden.
     */
    public static void installHeightMonitor(final Container container, final EditorPanel editorPanel, final EditorController controller, final ValueConsumer<Integer> heightConsumer, final HandlerList<Mapper<Boolean, Unit>, Boolean> fullscreenNotifier) {
        log.debug("Installing height monitor");
        final Editor editor = editorPanel.getEditor();
        final JScrollPane scrollPane = editor.getDesignScroll();

        final ThunkAction heightUpdater;
        // shown starts true because monitoring begins outside fullscreen. lastHeight starts at 0,
        // so the first check reports any positive preferred height.
        final SynchronizedValue<Boolean> shown = SynchronizedValue.of(true);
        final SynchronizedValue<Integer> lastHeight = SynchronizedValue.of(0);

        // Recomputes only the delta and reuses lastHeight. This lets it run on panel changes that
        // alter the space around the viewport without any change in content height.
        heightUpdater = new ThunkAction() {
            @Override
            public void run() {
                if (shown.get() && !isCollapsed(container)) {
                    // delta is the space outside the viewport. For example, a 300-high container
                    // with a 260-high viewport gives 40, so a content height of 500 is reported as
                    // 540.
                    int delta = container.getHeight() - scrollPane.getViewport().getHeight();
                    int height = lastHeight.get() + delta;
                    heightConsumer.accept(height);
                }
            }
        };

        final ThunkAction checkHeight = Dispatch.wrapRunnable(new ThunkAction() {
            @Override
            public void run() {
                if (shown.get() && !isCollapsed(container)) {
                    int currentHeight = lastHeight.get();
                    int newHeight = editor.getDesignTextPane().getPreferredSize().height;
                    // Reports only on a real change and ignores negative preferred heights.
                    // lastHeight must be set first because heightUpdater reads it.
                    if (currentHeight != newHeight && newHeight >= 0) {
                        lastHeight.set(newHeight);
                        heightUpdater.run();
                    }
                }
            }
        });

        ValueConsumer<Boolean> fullscreenHeightManager = new ValueConsumer<Boolean>() {
            @Override
            public void accept(final Boolean state) {
                // Entering fullscreen lets the pane scroll normally and stops reports. Leaving
                // restores the hidden-bar layout and queues a recheck, since content may have
                // changed while reports were off.
                if (state) {
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    editor.getDesignTextPane().setTracksViewportHeight(false);
                    shown.set(false);
                } else {
                    hideVerticalScrollBar(editor, scrollPane);
                    shown.set(true);
                    Dispatch.runLater(checkHeight);
                }
            }
        };

        fullscreenNotifier.add(fullscreenHeightManager);

        hideVerticalScrollBar(editor, scrollPane);

        Dispatch.runLater(new ThunkAction() {
            @Override
            public void run() {
                // Re-queues itself while the container is collapsed, so listeners are installed
                // only once it has a real height.
                if (isCollapsed(container)) {
                    Dispatch.runLater(this);
                } else {
                    // Initially, report the current height.
                    checkHeight.run();

                    // Install the height listener
                    editor.getDesignTextPane().documentListeners.add(checkHeight);

                    // We need to monitor for zoom changes
                    controller.zoomListeners.add(CallbackExecutors.ignoring(checkHeight));

                    // Monitor for changes to the editor panel
                    editorPanel.changeHub.add(Dispatch.wrapRunnable(heightUpdater));
                }
            }
        });
    }

    /**
     * Hides the vertical scroll bar and lets the text pane track the viewport height.
     */
    static void hideVerticalScrollBar(final Editor editor, final JScrollPane scrollPane) {
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        editor.getDesignTextPane().setTracksViewportHeight(true);
    }

    private static boolean isCollapsed(final Container container) {
        // Only a height of exactly 2 counts as collapsed; any other height, 0 included, is treated
        // as expanded.
        return container.getHeight() == 2;
    }

    /**
     * The returned action installs the monitor on the applet itself. It passes each height to the
     * named JavaScript function as a one-element argument list, and takes fullscreen changes from
     * the applet's fullscreenEventer.
     */
    public static ThunkAction createCallback(final String callbackName, final EditorApplet applet, final EditorPanel panel, final EditorController controller) {
        return new ThunkAction() {
            @Override
            public void run() {
                installHeightMonitor(applet, panel, controller, new ValueConsumer<Integer>() {
                    @Override
                    public void accept(final Integer height) {
                        applet.callJavaScript(callbackName, Collections.singletonList(height));
                    }
                }, applet.fullscreenEventer);
            }
        };
    }
}
