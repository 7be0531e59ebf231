/*
 * Builds TextEvent objects that all share Unit.INSTANCE as their source. The create overloads use
 * a null extra object and an extra int of -1 when these are not given. The createLazy overloads
 * return thunks that build the event only when get is called.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

public final class EventFactory {
  private static final Object eventSource = Unit.INSTANCE;
  /**
   * Maps a boxed event type to a new event; a null input throws NullPointerException when it is
   * unboxed.
   */
  public static final Mapper<Integer, TextEvent> eventMapper = new Mapper() {
    public final Object apply(Object eventType) {
      return create((int) (Integer) eventType);
    }
  };

  public static TextEvent create(int eventType) {
    return new TextEvent(eventSource, eventType, null, -1);
  }

  public static Thunk<TextEvent> createLazy(final int eventType) {
    // Builds a new event on every get call. The result is not cached.
    return new Thunk() {
      public final Object get() {
        return create(eventType);
      }
    };
  }

  public static TextEvent create(int eventType, Object extraObject) {
    return new TextEvent(eventSource, eventType, extraObject, -1);
  }

  public static Thunk<TextEvent> createLazy(final int eventType, final Object extraObject) {
    return new Thunk() {
      public final Object get() {
        return create(eventType, extraObject);
      }
    };
  }

  public static TextEvent create(int eventType, Object extraObject, int extraInt) {
    return new TextEvent(eventSource, eventType, extraObject, extraInt);
  }

  public static Thunk<TextEvent> createLazy(int eventType, Object extraObject, int extraInt) {
    // Uses DeferredTextEvent instead of an anonymous thunk, with the same effect: a fresh event on
    // each get.
    return new DeferredTextEvent(eventType, extraObject, extraInt);
  }

  public static TextEvent createIndexed(int extraInt) {
    // Always uses PAGE_WIDTH as the type and carries the given int as the payload, with no extra
    // object.
    return new TextEvent(eventSource, TextEvent.PAGE_WIDTH, null, extraInt);
  }
}
