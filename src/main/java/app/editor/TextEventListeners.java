package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Editor event listeners built from consumers.
 */
public final class TextEventListeners {

    private TextEventListeners() {
    }

    /** A listener that hands the events with the given command to the consumer and ignores the rest. */
    public static EventListener forEvent(final int event, final ConsumerThunk<TextEvent> eventCall) {
        return new EventListener() {
            @Override
            public void raiseEvent(TextEvent textEvent) {
                if (textEvent.getActionCommand() == event) {
                    eventCall.accept(textEvent);
                }
            }
        };
    }
}
