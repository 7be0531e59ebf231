/*
 * The contract the state sources share: build events for an editor, and reset.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;

public interface TextEventSource {
    public abstract Collection<TextEvent> createEvents(EditLivePane editor);

    public abstract void reset();
}
