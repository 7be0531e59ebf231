package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.registry.Registry;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Toggles debugging mode in the application on or off so that the log file
 * contains verbose information. When the user enables debugging, a message is
 * shown first.
 */

public class DebugToggleAction extends LorvoriaAction {

  /**
   * Returns <code>true</code> if debugging enabled.
   */
  public boolean isSelected() {
    return (log.isDebugEnabled()) ? true : false;
  }

  private static Log log = LogFactory.getLog(DebugToggleAction.class);

  /**
   * Switches the log level between <code>http</code> and <code>error</code>
   * and records the choice in the registry. Broadcasts an event when debugging
   * is enabled and fires a property change for the selected state.
   */
  public void actionPerformed(ActionEvent evt) {
    // The new state is the opposite of the current log level, not of a stored flag.
    final boolean setOn = !log.isDebugEnabled();
    try {
      final Registry reg = EditorController.getRegistry();
      if (setOn) {
        new ErrorReporter().showMessage((Component) evt.getSource(), ResourceStrings
            .getString(1532));
        LogFactory.setLevel("http");
        log.warn("Debugging enabled by user.");
        reg.addProperty("debug_level", "http");
      } else {
        log.warn("Debugging disabled by user.");
        LogFactory.setLevel("error");
        reg.removeProperty("debug_level");
      }
    } catch (final Exception ex) {
      log.error("Failed to set debug level.", ex);
    }
    // The event is broadcast even if changing the level failed above.
    if (setOn) {
      broadcaster.broadcastSimpleEvent(TextEvent.LOG_CURRENT_STATE);
    }
    // Old and new values are always opposite, so the change event always fires.
    firePropertyChange("selected", !setOn, setOn);
  }

  /* -== Constructors ==- */

  public DebugToggleAction(final EditorEventBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
    putValue("Name", ResourceStrings.getString(1531));
    putValue("showcheckmark", Boolean.TRUE);
  }

  private final EditorEventBroadcaster broadcaster;

}
