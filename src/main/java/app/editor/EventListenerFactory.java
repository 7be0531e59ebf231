/*
 * Wraps a sink as an editor EventListener that filters events by a single action command.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

public final class EventListenerFactory {
  public static EventListener createListener(final int actionCommand, final ValueConsumer<TextEvent> sink) {
    return new EventListener() {
      public final void raiseEvent(TextEvent event) {
        // Events with any other action command are dropped silently, and the sink sees only
        // matching ones.
        if (event.getActionCommand() == actionCommand) {
          sink.accept(event);
        }
      }
    };
  }
}
