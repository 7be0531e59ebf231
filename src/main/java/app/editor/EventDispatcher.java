/*
 * Implements EditorEventBroadcaster with two listener lists, bean listeners and ordinary
 * listeners, and passes each event through them in that order until one marks it handled. Each add
 * or remove assigns the list returned by Lists.plus or Lists.without back to its field while
 * holding the object's lock. An event is dispatched on the calling thread through
 * SafeExecution.runLogged, or deferred through Dispatch.runLater. The convenience broadcasts build
 * their event with EventFactory or the TextEvent constructor.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher implements EditorEventBroadcaster {

    private final Log log = LogFactory.getLog(EventDispatcher.class);

    private List<EventListener> listeners = new ArrayList<EventListener>(0);

    private List<EventListener> beanListeners = new ArrayList<EventListener>(0);

    @Override
    public final synchronized void addListener(EventListener listener) {
        this.listeners = Lists.plus((Collection) this.listeners, (Object) listener);
    }

    @Override
    public final void addCallback(Callback<TextEvent> callback) {
        // The callback is wrapped in a listener created for the TextEvent.FOCUS_MENUBAR command
        // and joins the ordinary list.
        this.addListener(EventListenerFactory.createListener(TextEvent.FOCUS_MENUBAR, callback));
    }

    @Override
    public synchronized void registerBeanEditorListener(EventListener listener) {
        this.beanListeners = Lists.plus((Collection) this.beanListeners, (Object) listener);
    }

    @Override
    public final synchronized void removeListener(EventListener listener) {
        this.listeners = Lists.without(this.listeners, listener);
    }

    @Override
    public synchronized void removeBeanEditorListener(EventListener listener) {
        this.beanListeners = Lists.without(this.beanListeners, listener);
    }

    @Override
    public void broadcastSimpleEvent(int command) {
        this.broadcastEvent(EventFactory.create(command));
    }

    @Override
    public void broadcastEventOnSwingThread(TextEvent event) {
        Dispatch.runLater(this.createDispatchTask(event));
    }

    @Override
    public void broadcastEvent(TextEvent event) {
        SafeExecution.runLogged(this.createDispatchTask(event));
    }

    // Bean listeners see the event first, then the other listeners, until one handles it.
    private ThunkAction createDispatchTask(TextEvent event) {
        return new ThunkAction() {
            @Override
            public final void run() {
                Iterator<EventListener> beanIterator = EventDispatcher.this.beanListeners.iterator();
                // A bean listener that throws is passed to ExceptionUtil.rethrowFatal, then logged
                // and skipped, so the other bean listeners still run. Ordinary listeners below
                // have no such guard; an exception there leaves the task.
                while (beanIterator.hasNext() && !event.isHandled()) {
                    try {
                        beanIterator.next().raiseEvent(event);
                    } catch (Throwable error) {
                        ExceptionUtil.rethrowFatal(error);
                        EventDispatcher.this.log.error("Error raising event to plugin ", error);
                    }
                }
                if (!event.isHandled()) {
                    // For CLEAN_UP the listeners are walked over a new ArrayList copy, so removals
                    // made while cleanup runs cannot change the sequence being iterated.
                    List<EventListener> targets = event.getActionCommand() == TextEvent.CLEAN_UP
                            ? new ArrayList<EventListener>(EventDispatcher.this.listeners)
                            : EventDispatcher.this.listeners;
                    for (EventListener listener : targets) {
                        // Handled is checked before each listener, so the first listener that
                        // handles the event stops delivery to the rest.
                        if (!event.isHandled()) {
                            listener.raiseEvent(event);
                        }
                    }
                }
            }
        };
    }

    @Override
    public final void clearListeners() {
        // Only the ordinary list is reset, and without the lock; bean listeners stay registered.
        this.listeners = new ArrayList<EventListener>(0);
    }

    @Override
    public final void broadcastEventWithData(int command, Object data) {
        this.broadcastEvent(EventFactory.create(command, data));
    }

    @Override
    public final void broadcastRefresh() {
        // A refresh is sent as a CUSTOM_ACTION event whose custom action is UPLOAD_FILES, with
        // this dispatcher as source.
        this.broadcastEvent(new TextEvent(this, TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.UPLOAD_FILES));
    }
}
