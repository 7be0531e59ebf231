/*
 * A Swing text action that, when fired, ignores the triggering ActionEvent and broadcasts a
 * TextEvent with this action as source, plus a fixed event id and optional data, so that a key
 * binding or menu item becomes an editor event.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.EditorEventBroadcaster;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

public final class BroadcastTextAction extends TextAction {

  private final EditorEventBroadcaster eventBroadcaster;
  private final int eventId;
  private final Object eventData;

  public BroadcastTextAction(EditorEventBroadcaster eventBroadcaster, String name, int eventId) {
    // Use this form when the event needs no payload; the event data is then null.
    this(eventBroadcaster, name, eventId, null);
  }

  public BroadcastTextAction(EditorEventBroadcaster eventBroadcaster, String name, int eventId, Object eventData) {
    super(name);
    this.eventBroadcaster = eventBroadcaster;
    this.eventId = eventId;
    this.eventData = eventData;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    eventBroadcaster.broadcastEvent(new TextEvent(this, eventId, eventData, -1));
  }
}
