/*
 * Reports the selector for the element at the selection start, built by
 * ElementSelector.selectorAt, as one font-style update event with extra value 1; reset has nothing
 * to clear.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

public final class BlockSelectorEvents
    implements
        TextEventSource
{
    @Override
    public final Collection<TextEvent> createEvents( final EditLivePane pane )
    {
        return Collections.singleton(
            new TextEvent( this, TextEvent.FONT_STYLE_UPDATE,
                ElementSelector.selectorAt( pane ), 1 ) );
    }

    /* Nothing to reset, as this type only generates events. */
    @Override
    public final void reset()
    {
    }
}
