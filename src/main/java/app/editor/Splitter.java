package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Functions for processing lists with regard to the positions of certain elements.
 */
public final class Splitter {

  /**
   * Every element except the last is kept in order, and the last goes into the Maybe only if the
   * predicate accepts it: [a,b,c] with c matching gives <[a,b], some c>, and an empty input gives
   * <[], empty>.
   */
  public static <T>Pair<List<T>,Maybe<T>> splitLastMatch(final Iterable<T> operand, final Mapper<T,Boolean> predicate) {
    final List<T> included = new ArrayList<T>();
    Maybe<T> excluded = Maybe.empty();
    for (final Iterator<T> m = operand.iterator(); m.hasNext(); ) {
      final T value = m.next();
      if (m.hasNext()) included.add(value);
      else if (predicate.apply(value)) excluded = Maybe.some(value);
      else included.add(value);
    }
    return Pair.of(included, excluded);
  }

  /**
   * Only the first element is tested: [x,y] with x matching gives <some x, [y]>, otherwise <empty,
   * [x,y]>. Later elements are never passed to the predicate.
   */
  public static <T>Pair<Maybe<T>,List<T>> splitFirstMatch(final Iterable<T> operand, final Mapper<T,Boolean> predicate) {
    final List<T> excluded = new ArrayList<T>();
    Maybe<T> included = Maybe.empty();
    boolean finished = false;
    for (final T value : operand)
      if (! finished) {
        if (predicate.apply(value)) {
          included = Maybe.some(value);
        }
        else excluded.add(value);
        finished = true;
      }
      else excluded.add(value);
    return Pair.of(included, excluded);
  }
}
