package com.lorvoria.editlive.java2.editor.lists;

/**
 * A pair of bounds, either of which may be absent.
 */
public final class ListRange
{
  public final Either<Integer> first;
  public final Either<Integer> second;

  private ListRange(Either<Integer> first, Either<Integer> second)
  {
    this.first = first;
    this.second = second;
  }

  public static ListRange of(Either<Integer> first, Either<Integer> second)
  {
    return new ListRange(first, second);
  }
}
