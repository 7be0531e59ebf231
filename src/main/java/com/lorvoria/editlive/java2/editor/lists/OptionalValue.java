/*
 * Holds a value or nothing; the two variants are made only by of and empty. Every operation goes
 * through fold, which calls the mapper matching the variant. toMaybe converts to Maybe, and equals
 * and hashCode delegate to it, so two instances compare by content and two empties are equal.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.ThrowingConsumer;
import app.editor.ThunkAction;
import app.editor.Unit;

public abstract class OptionalValue<A>
{
  private OptionalValue() {}
  public abstract <T> T fold(Mapper<A, T> ifValue, Mapper<Unit, T> ifEmpty);

  public static <A> OptionalValue<A> of(final A value)
  {
    return new OptionalValue<A>()
    {
      @Override
      public <T> T fold(Mapper<A, T> ifValue, Mapper<Unit, T> ifEmpty)
      {
        return ifValue.apply(value);
      }
    };
  }

  public static <A> OptionalValue<A> empty()
  {
    return new OptionalValue<A>()
    {
      @Override
      public <T> T fold(Mapper<A, T> ifValue, Mapper<Unit, T> ifEmpty)
      {
        return ifEmpty.apply(Unit.INSTANCE);
      }
    };
  }

  public final Maybe<A> toMaybe()
  {
    return fold(Maybe.<A>someFunction(), Maybe.<Unit, A>emptyFunction());
  }

  /**
   * Acts on the value, or runs the other action when there is none.
   */
  public final <X extends Throwable> void ifPresentOrElse(ThrowingConsumer<A, X> present, ThunkAction absent) throws X
  {
    final Maybe<A> value = toMaybe();
    if (value.isPresent())
    {
      // Exceptions of type X thrown by present propagate to the caller; absent runs only when
      // there is no value.
      present.accept(value.get());
    }
    else
    {
      absent.run();
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if(o instanceof OptionalValue<?>)
    {
      OptionalValue<?> either = (OptionalValue<?>) o;
      return toMaybe().equals(either.toMaybe());
    }
    else return false;
  }

  @Override
  public int hashCode()
  {
    return toMaybe().hashCode();
  }
}
