/*
 * Immutable pair of optional integers, first and second, created only through of; either side may
 * be empty.
 */
package com.lorvoria.editlive.java2.editor.lists;

public final class ListRange
{
  public final OptionalValue<Integer> first;
  public final OptionalValue<Integer> second;

  private ListRange(OptionalValue<Integer> first, OptionalValue<Integer> second)
  {
    this.first = first;
    this.second = second;
  }

  public static ListRange of(OptionalValue<Integer> first, OptionalValue<Integer> second)
  {
    return new ListRange(first, second);
  }
}
