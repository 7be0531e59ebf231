/*
 * Produces the list-state events for a pane. If ListActions resolves a list tag,
 * ListTagEventMapper emits events carrying the ListType read from the list attributes; otherwise a
 * single LIST_UPDATE_NONE event is returned. No state is kept, so reset does nothing.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.EditLivePane;
import app.editor.Maybe;
import app.editor.TextEventSource;

import java.util.Collection;

import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;

public final class ListStateSource implements TextEventSource
{
  @Override
  public Collection<TextEvent> createEvents(EditLivePane pane)
  {
    Maybe<ListTag> tag = ListActions.resolveListType((JTextPane) pane);
    MutableAttributeSet stepAttrs = ListActions.getListAttributes(pane, pane.getLorvoriaDocument());
    ListType target = ListStyle.forAttributes(stepAttrs).map(ListStyle.TO_LIST_TYPE).get();
    return tag.fold(new ListTagEventMapper(target), new SingletonEventSupplier());
  }

  @Override
  public void reset()
  {
  }
}
