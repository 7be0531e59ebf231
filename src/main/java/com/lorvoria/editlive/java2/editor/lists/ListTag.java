/*
 * Names the two list kinds, unordered and ordered, each bound to its HTML tag. forAttributes reads
 * the HTML tag from an attribute set and returns the constant holding that same tag, or empty when
 * the tag is neither UL nor OL.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.ElementUtils;

import app.editor.Iterables;
import app.editor.Mapper;
import app.editor.Maybe;

import java.util.Arrays;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

public enum ListTag
{
  ul(HTML.Tag.UL), ol(HTML.Tag.OL);
  public final HTML.Tag htmlTag;

  private ListTag(HTML.Tag htmlTag)
  {
    this.htmlTag = htmlTag;
  }

  public static Maybe<ListTag> forAttributes(final AttributeSet set)
  {
    final HTML.Tag tag = ElementUtils.getTagFromAttributes(set);
    return Iterables.findFirst(new Mapper<ListTag, Boolean>()
    {
      @Override
      public Boolean apply(ListTag a)
      {
        return a.htmlTag == tag;
      }
    }, Arrays.asList(values()));
  }
}
