/*
 * Turns a list tag into two events that both carry the ListType given at construction:
 * LIST_UPDATE_UNORDERED for ul or LIST_UPDATE_ORDERED for ol, followed by IS_LIST_UPDATE.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.EditorEvents;
import app.editor.Mapper;

import java.util.Arrays;
import java.util.Collection;

final class ListTagEventMapper implements Mapper<ListTag, Collection<TextEvent>>
{
  private ListType type;
  ListTagEventMapper(ListType type) {this.type = type;}
  @Override
  public Collection<TextEvent> apply(ListTag a)
  {
    return Arrays.asList(EditorEvents.create(a == ListTag.ul ? TextEvent.LIST_UPDATE_UNORDERED : TextEvent.LIST_UPDATE_ORDERED, type),
      EditorEvents.create(TextEvent.IS_LIST_UPDATE, type));
  }
}
