package com.lorvoria.editlive.java2.editor.lists;

/**
 * The list type carried by the list state events. Each ListStyle maps onto the constant of the same
 * name, so a listener can compare the event's type with a menu entry's by identity.
 */
public enum ListType
{
  /**
   * Renaming a constant breaks the same-name match with ListStyle that listeners rely on.
   */
  ulDefault,
  ulDisc,
  ulCircle,
  ulSquare,
  olDefault,
  olDecimal,
  olUpperAlpha,
  olLowerAlpha,
  olUpperRoman,
  olLowerRoman
}
