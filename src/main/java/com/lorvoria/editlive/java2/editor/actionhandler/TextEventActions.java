/*
 * Wraps an EventListener and a Mapper into a Consumer of ActionEvent so that actions can raise
 * editor text events. The public factories differ only in how they build the Mapper: by composing
 * EventFactory.eventMapper with an integer Thunk, or by EventFactory.createLazy with an event type
 * and optional data and flags.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import app.editor.Consumer;
import app.editor.EventFactory;
import app.editor.Functions;
import app.editor.Mapper;
import app.editor.Thunk;
import app.editor.Unit;

import java.awt.event.ActionEvent;

public final class TextEventActions {

  /**
   * The ActionEvent is ignored; each accept applies the mapper to Unit.INSTANCE and raises
   * whatever event it returns, so one consumer can fire any number of times.
   */
  private static Consumer<ActionEvent> buildTextListener(final EventListener listener, final Mapper<Unit, TextEvent> mapper) {
    return new Consumer<ActionEvent>() {
      @Override
      public final void accept(ActionEvent per) {
        listener.raiseEvent(mapper.apply(Unit.INSTANCE));
      }
    };
  }

  public static Consumer<ActionEvent> forIntegerSource(final EventListener textEventListener, final Thunk<Integer> source) {
    return buildTextListener(textEventListener, Functions.compose(EventFactory.eventMapper, source));
  }


  public static Consumer<ActionEvent> forEvent(final EventListener listener, final int eventType) {
    return buildTextListener(listener, EventFactory.createLazy(eventType));
  }


  public static Consumer<ActionEvent> forEventAndValue(final EventListener listener, final int eventType, final Object data) {
    return buildTextListener(listener, EventFactory.createLazy(eventType, data));
  }


  /**
   * eventType, data and flags are captured once here and reused unchanged for every event this
   * consumer raises.
   */
  public static Consumer<ActionEvent> forEventValueAndFlag(final EventListener listener, final int eventType, final Object data, final int flags) {
    return buildTextListener(listener, EventFactory.createLazy(eventType, data, flags));
  }
}
