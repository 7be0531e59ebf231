/*
 * Menu action for track changes. A click raises an enable or disable event to its registered
 * listeners. Its label and selected state are updated when it receives one of those events through
 * raiseEvent. Clicking does not flip the state directly; the state changes when such an event is
 * raised to this action.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public final class TrackChangesToggleAction extends LorvoriaAction implements EventListener {

  /* --== Constructors ==-- */
  public TrackChangesToggleAction() {
    super(ResourceStrings.getString(1459));
    putValue("MnemonicKey", Integer.valueOf(KeyEvent.VK_T));
  }

  /* --== EventListener Members ==-- */
  public final void raiseEvent(final TextEvent t) {
    // Other commands are ignored, and the disable case restores the label set by the constructor.
    switch (t.getActionCommand()) {
      case TextEvent.ENABLE_TRACK_CHANGES_ACTION:
        setLabelAndState(ResourceStrings.getString(1460), true);
        break;

      case TextEvent.DISABLE_TRACK_CHANGES_ACTION:
        setLabelAndState(ResourceStrings.getString(1459), false);
        break;
    }
  }

  private void setLabelAndState(final String label, final boolean state) {
    putValue("Name", label);
    setSelected(state);
  }

  /* --== LorvoriaAction Members ==-- */
  public final void actionPerformed(final ActionEvent evt) {
    // On/off is the state setLabelAndState sets with the label.
    final boolean isOn = isSelected();
    // Asks for the opposite of the current state: selected true raises DISABLE, and false raises
    // ENABLE.
    final int eventCode = isOn ? TextEvent.DISABLE_TRACK_CHANGES_ACTION : TextEvent.ENABLE_TRACK_CHANGES_ACTION;
    final TextEvent te = EventFactory.create(eventCode);
    EditorTextUtils.raiseEvents(te, listeners);

    super.actionPerformed(evt);
  }

  /* --== Public Members ==-- */
  public final void addListener(final EventListener listener) {
    listeners.add(listener);
  }

  /* --== Private Members ==-- */
  private final List<EventListener> listeners = new ArrayList<EventListener>();
}
