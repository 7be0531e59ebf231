/*
 * Stores the three arguments of a text event and passes them to EventFactory.create on every get,
 * so each call builds a new event.
 */
package app.editor;

final class DeferredTextEvent extends Thunk {
  private int eventType;
  private Object extraObject;
  private int extraInt;

  DeferredTextEvent(int eventType, Object extraObject, int extraInt) {
    this.eventType = eventType;
    this.extraObject = extraObject;
    this.extraInt = extraInt;
  }

  public final Object get() {
    return EventFactory.create(this.eventType, this.extraObject, this.extraInt);
  }
}
