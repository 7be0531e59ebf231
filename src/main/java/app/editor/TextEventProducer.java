package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

/**
 * Produces a single event carrying the caret position, typed by whether the whole table is selected.
 */
public final class TextEventProducer implements TextEventSource {
   @Override
   public final Collection<TextEvent> createEvents(EditLivePane pane) {
      // Event type 12 is used when the whole table is selected and 11 otherwise, and the payload
      // is the caret dot as decimal text.
      return Collections.singleton(EventFactory.create(TableUtils.isSelectionWholeTable(pane) ? TextEvent.IN_TABLE : TextEvent.NOT_IN_TABLE, String.valueOf(pane.getLorvoriaCaret().getDot())));
   }

   /**
    * There is nothing to release.
    */
   @Override
   public final void reset() {
   }
}
