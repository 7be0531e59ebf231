/*
 * Supplies a one-element immutable list holding a LIST_UPDATE_NONE event; ListStateSource returns
 * it when no list tag is resolved.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.EditorEvents;
import app.editor.Thunk;

import java.util.Collection;
import java.util.Collections;

final class SingletonEventSupplier extends Thunk<Collection<TextEvent>>
{
  @Override
  public Collection<TextEvent> get()
  {
    return Collections.singletonList(EditorEvents.create(TextEvent.LIST_UPDATE_NONE));
  }
}
