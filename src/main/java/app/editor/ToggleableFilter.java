/*
 * A base for enabled filters whose state changes in response to editor events. Subclasses call
 * setEnabled, which notifies registered listeners only on a real change.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility base class for filters that can be toggled between enabled and disabled.
 */
public abstract class ToggleableFilter implements EventListener, EnabledFilter {
    /**
     * Listeners are kept for the life of the filter and notified in registration order.
     */
    private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>(2);

    private boolean enabled;

    protected ToggleableFilter(boolean initialState) {
      enabled = initialState;
    }

    @Override
    public boolean isEnabled() {
      return enabled;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
      listeners.add(listener);
    }

    protected final void setEnabled(boolean enabled) {
      final boolean oldState;
      // Example: while enabled is true, setEnabled(true) returns with no event, and
      // setEnabled(false) sends an "enabled" event with old value true and new value false.
      if ((oldState = this.enabled) == enabled) {
        return;
      }

      this.enabled = enabled;
      for (PropertyChangeListener listener : listeners) {
        listener.propertyChange(new PropertyChangeEvent(this, "enabled", oldState, this.enabled));
      }
    }
}
