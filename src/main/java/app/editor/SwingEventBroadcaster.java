/*
 * Wraps another EventBroadcaster. Listener registration and removal pass straight through, while
 * each of the three broadcast methods runs the delegate's call inside
 * PrivilegedRunner.runPrivileged.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.EventBroadcaster;

public final class SwingEventBroadcaster implements EventBroadcaster {

    public final EventBroadcaster delegate;

    public SwingEventBroadcaster(final EventBroadcaster delegate) {
        this.delegate = delegate;
    }

    @Override
    public void registerBeanEditorListener(final EventListener eventListener) {
        delegate.registerBeanEditorListener(eventListener);
    }

    @Override
    public void removeBeanEditorListener(final EventListener eventListener) {
        delegate.removeBeanEditorListener(eventListener);
    }

    @Override
    public void broadcastEvent(final TextEvent eventObject) {
        // eventObject is final so the anonymous action can capture it; eventType below is final
        // for the same reason.
        PrivilegedRunner.runPrivileged(new ThunkAction() {
            @Override
            public void run() {
                delegate.broadcastEvent(eventObject);
            }
        });
    }

    @Override
    public void broadcastSimpleEvent(final int eventType) {
        PrivilegedRunner.runPrivileged(new ThunkAction() {
            @Override
            public void run() {
                delegate.broadcastSimpleEvent(eventType);
            }
        });
    }

    @Override
    public void broadcastEventOnSwingThread(final TextEvent eventObject) {
        // The Swing-thread variant also goes through the runner, and any switch to the Swing
        // thread is left to the delegate.
        PrivilegedRunner.runPrivileged(new ThunkAction() {
            @Override
            public void run() {
                delegate.broadcastEventOnSwingThread(eventObject);
            }
        });
    }
}
