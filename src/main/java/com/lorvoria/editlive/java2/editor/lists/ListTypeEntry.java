/*
 * Describes the choices offered for ordered and unordered lists. Each entry holds a label looked
 * up in ResourceStrings by numeric key, optional normal and selected icons, and the ListStyle it
 * applies. orderedTypes and unorderedTypes build new lists on every call; each list covers every
 * ordered or unordered ListStyle, with the icon-less Default entry first. ORDERED_TYPES and
 * UNORDERED_TYPES wrap those calls as Thunks, so a list is built only when asked for.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.IntSize;
import app.editor.IconLibrary;
import app.editor.Maybe;
import app.editor.ResourceStrings;
import app.editor.Thunk;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public final class ListTypeEntry
{
  public final String label;
  public final Maybe<Icon> icon;
  public final Maybe<Icon> selectedIcon;
  public final ListStyle style;

  private ListTypeEntry(String label, Maybe<Icon> icon, Maybe<Icon> selectedIcon, ListStyle style)
  {
    this.label = label;
    this.icon = icon;
    this.selectedIcon = selectedIcon;
    this.style = style;
  }

  /**
   * Every entry is made here, so each label is resolved when its list is built, not once when the
   * class loads.
   */
  private static ListTypeEntry create(int labelKey, ListStyle style, Maybe<Icon> icon, Maybe<Icon> selectedIcon)
  {
    return new ListTypeEntry(ResourceStrings.getString(labelKey), icon, selectedIcon, style);
  }

  private static ListTypeEntry createFromIcons(int labelKey, ListStyle style, Icon icon, Icon selectedIcon)
  {
    return create(labelKey, style, Maybe.some(icon), Maybe.some(selectedIcon));
  }

  /**
   * Used for the Default entries, which have no icon in either state.
   */
  private static ListTypeEntry createPlain(int labelKey, ListStyle style)
  {
    return create(labelKey, style, Maybe.<Icon>empty(), Maybe.<Icon>empty());
  }

  /**
   * assign the default list item types per ORDERED list
   *
   * @return A list of {@link ListTypeEntry}s for ordered lists.
   */
  public static java.util.List<ListTypeEntry> orderedTypes()
  {
    // Arrays.asList gives a fixed-size list, so callers can replace entries in place but cannot
    // add or remove them.
    return Arrays.asList(
      createPlain(1649, ListStyle.olDefault),
      createFromIcons(1631, ListStyle.olDecimal, IconLibrary.getOrderedDecimalIcon(), IconLibrary.getDecimalIcon()),
      createFromIcons(1633, ListStyle.olUpperAlpha, IconLibrary.getOrderedUpperAlphaIcon(), IconLibrary.getUpperAlphaIcon()),
      createFromIcons(1632, ListStyle.olLowerAlpha, IconLibrary.getOrderedLowerAlphaIcon(), IconLibrary.getLowerAlphaIcon()),
      createFromIcons(1635, ListStyle.olUpperRoman, IconLibrary.getOrderedUpperRomanIcon(), IconLibrary.getUpperRomanIcon()),
      createFromIcons(1634, ListStyle.olLowerRoman, IconLibrary.getOrderedLowerRomanIcon(), IconLibrary.getLowerRomanIcon()));
  }

  /**
   * assign the default list item types per UNORDERED list
   *
   * @return A list of {@link ListTypeEntry}s for unordered lists.
   */
  public static java.util.List<ListTypeEntry> unorderedTypes()
  {
    return Arrays.asList(
      createPlain(1648, ListStyle.ulDefault),
      createFromIcons(1628, ListStyle.ulDisc, IconLibrary.getUnorderedDiscIcon(), IconLibrary.getDiscBulletIcon()),
      createFromIcons(1629, ListStyle.ulCircle, IconLibrary.getUnorderedCircleIcon(), IconLibrary.getCircleBulletIcon()),
      createFromIcons(1630, ListStyle.ulSquare, IconLibrary.getUnorderedSquareIcon(), IconLibrary.getSquareBulletIcon()));
  }

  /**
   * Each get call runs orderedTypes again, so labels and icons are fetched afresh and no list is
   * shared between callers.
   */
  public static final Thunk<java.util.List<ListTypeEntry>> ORDERED_TYPES = new Thunk<java.util.List<ListTypeEntry>>()
  {
    @Override
    public java.util.List<ListTypeEntry> get()
    {
      return orderedTypes();
    }
  };
  public static final Thunk<java.util.List<ListTypeEntry>> UNORDERED_TYPES = new Thunk<java.util.List<ListTypeEntry>>()
  {
    @Override
    public java.util.List<ListTypeEntry> get()
    {
      return unorderedTypes();
    }
  };
  public static final IntSize ICON_SIZE = IntSize.of(80, 80);
  public static final IntSize PREVIEW_SIZE = IntSize.of(86, 86);
}
