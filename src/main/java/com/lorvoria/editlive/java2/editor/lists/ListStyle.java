/*
 * Enumerates every supported list style as a list tag plus an optional style type, where the
 * Default constants carry no style type. forAttributes reads the tag and style type from an
 * attribute set and returns the first constant whose tag and style type both equal them.
 * toListType maps each constant to the ListType of the same name.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Iterables;
import app.editor.Mapper;
import app.editor.Maybe;

import java.util.Arrays;

import javax.swing.text.AttributeSet;

public enum ListStyle
{
  ulDefault(ListTag.ul),
  ulDisc(ListTag.ul, ListStyleType.disc),
  ulCircle(ListTag.ul, ListStyleType.circle),
  ulSquare(ListTag.ul, ListStyleType.square),
  olDefault(ListTag.ol),
  olDecimal(ListTag.ol, ListStyleType.decimal),
  olUpperAlpha(ListTag.ol, ListStyleType.upperAlpha),
  olLowerAlpha(ListTag.ol, ListStyleType.lowerAlpha),
  olUpperRoman(ListTag.ol, ListStyleType.upperRoman),
  olLowerRoman(ListTag.ol, ListStyleType.lowerRoman),;
  public final ListTag tag;
  public final Maybe<ListStyleType> styles;

  private ListStyle(ListTag tag)
  {
    this(tag, Maybe.<ListStyleType>empty());
  }

  private ListStyle(ListTag tag, ListStyleType styleType)
  {
    this(tag, Maybe.some(styleType));
  }

  private ListStyle(ListTag tag, Maybe<ListStyleType> styles)
  {
    this.tag = tag;
    this.styles = styles;
  }

  public ListType toListType()
  {
    switch(this)
    {
      case ulDefault: return ListType.ulDefault;
      case ulDisc: return ListType.ulDisc;
      case ulCircle: return ListType.ulCircle;
      case ulSquare: return ListType.ulSquare;
      case olDefault: return ListType.olDefault;
      case olDecimal: return ListType.olDecimal;
      case olUpperAlpha: return ListType.olUpperAlpha;
      case olLowerAlpha: return ListType.olLowerAlpha;
      case olUpperRoman: return ListType.olUpperRoman;
      case olLowerRoman: return ListType.olLowerRoman;
    }
    // Java needs a statement after the switch. Every constant returns inside it, so this line is
    // reached only if a constant is added without a case.
    throw new Error();
  }
  public static Maybe<ListStyle> forAttributes(final AttributeSet attributes)
  {
    return ListTag.forAttributes(attributes).flatMap(new Mapper<ListTag, Maybe<ListStyle>>()
    {
      @Override
      public Maybe<ListStyle> apply(ListTag a)
      {
        Maybe<ListStyleType> styleType = ListStyleType.fromAttributes(attributes);
        // Combinations outside the table, such as ul with a decimal style type, give empty. For
        // example, ol whose style type is empty gives olDefault.
        return Iterables.findFirst(new ListStyleMatcher(a, styleType), Arrays.asList(ListStyle.values()));
      }
    });
  }

  public static final Mapper<ListStyle, ListType> TO_LIST_TYPE =
    new Mapper<ListStyle, ListType>()
    {
      @Override
      public ListType apply(ListStyle a) {return a.toListType();}
    };
}
