/*
 * Holds a list of items and applies one shared handler to each item together with a dispatched
 * value, in the order the items were added.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public final class HandlerList<T, A> {
  public static <T> HandlerList<Mapper<T, Unit>, T> create() {
    // Uses Functions.applyFunction as the shared handler for lists whose items are mappers from T
    // to Unit.
    return create(Functions.applyFunction());
  }

  public static <T, A> HandlerList<T, A> create(BiMapper<T, A, Unit> handler) {
    return new HandlerList(handler);
  }

  private final List<T> items = new ArrayList(1);
  private final BiMapper<T, A, Unit> handler;
  /**
   * Exposes dispatch as a Sink, so the list can be passed anywhere a Sink is expected.
   */
  public final Sink<A> sink = new Sink<A>() {
    public final void accept(A v) {
      dispatch(v);
    }
  };

  public final void dispatch(A v) {
    // Calling add from inside a handler during this loop makes the ArrayList iterator throw
    // ConcurrentModificationException.
    for (T item : items) {
      handler.apply(item, v);
    }
  }

  private HandlerList(BiMapper<T, A, Unit> handler) {
    this.handler = handler;
  }

  public final void add(T handler) {
    this.items.add(handler);
  }
}
