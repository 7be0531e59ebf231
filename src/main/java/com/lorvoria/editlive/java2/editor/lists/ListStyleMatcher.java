/*
 * Predicate over ListStyle constants that holds when the constant has this exact tag and an equal
 * optional style type, so an empty style type matches only a Default constant.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Mapper;
import app.editor.Maybe;

final class ListStyleMatcher implements Mapper<ListStyle, Boolean>
{
  private ListTag tag;
  private Maybe<ListStyleType> style;
  ListStyleMatcher(ListTag tag, Maybe<ListStyleType> style) {this.tag = tag; this.style = style;}
  @Override
  public Boolean apply(ListStyle a)
  {
    return a.tag == tag && a.styles.equals(style);
  }
}
