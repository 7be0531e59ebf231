/*
 * Wraps an action so that values can be overridden locally while everything else reads through to
 * the wrapped action. Property changes from the delegate are re-fired to this wrapper's own
 * listeners unless the key has a local override. A single replaceable click listener can take over
 * actionPerformed.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decorator for an LorvoriaAction which forwards to a delegate while allowing
 * values and the action listener to be overridden.
 */
public class DelegatingAction extends LorvoriaAction {

  private final LorvoriaAction delegate;
  private ActionListener clickListener;
  private final List<PropertyChangeListener> propertyListeners = new ArrayList<PropertyChangeListener>(1);
  private final Map<String, Object> overrides = new HashMap<String, Object>(3);

  /**
   * The enabled event is rebuilt with the combined isEnabled() value, so listeners never see the
   * wrapper as enabled while its own flag is off. For example, if the delegate turns true while
   * the wrapper is disabled, listeners are told false.
   */
  public DelegatingAction(final LorvoriaAction delegate) {
    this.delegate = delegate;
    delegate.addPropertyChangeListener(new PropertyChangeListener() {
      public final void propertyChange(final PropertyChangeEvent evt) {
        PropertyChangeEvent event = evt;
        if ("enabled".equals(evt.getPropertyName())) {
          event = new PropertyChangeEvent(evt.getSource(), evt.getPropertyName(), evt.getOldValue(), isEnabled());
        }
        if (!overrides.containsKey(evt.getPropertyName())) {
          for (final PropertyChangeListener listener : propertyListeners) {
            listener.propertyChange(event);
          }
        }
      }

    });
  }

  /**
   * The old value comes from getValue, so the first override of a key reports the delegate's value
   * as the old one. From then on, delegate changes to that key are no longer forwarded.
   */
  @Override
  public void putValue(final String key, final Object value) {
    final Object oldValue = getValue(key);
    overrides.put(key, value);
    firePropertyChange(key, oldValue, value);
  }

  @Override
  public Object getValue(final String key) {
    if (overrides.containsKey(key)) {
      return overrides.get(key);
    }
    return delegate.getValue(key);
  }

  public void setSelected(final boolean selected) {
    delegate.setSelected(selected);
  }

  public boolean isSelected() {
    return delegate.isSelected();
  }

  public boolean isEnabled() {
    return super.isEnabled() && delegate.isEnabled();
  }

  public void actionPerformed(final ActionEvent e) {
    if (clickListener == null) {
      delegate.actionPerformed(e);
    } else {
      clickListener.actionPerformed(e);

    }
  }

  public List<LorvoriaAction> getSubItems() {
    return delegate.getSubItems();
  }

  /**
   * Listeners are kept both in the superclass, which receives putValue changes, and in
   * propertyListeners, which receives forwarded delegate changes.
   */
  public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
    super.addPropertyChangeListener(listener);
    propertyListeners.add(listener);
  }

  public Object[] getKeys() {
    // keys always come from the delegate
    return delegate.getKeys();
  }

  public synchronized java.beans.PropertyChangeListener[] getPropertyChangeListeners() {
    return propertyListeners.toArray(new PropertyChangeListener[propertyListeners.size()]);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    super.removePropertyChangeListener(listener);
    propertyListeners.remove(listener);
  }

  /**
   * Replaces any earlier listener, so only the last one set is ever called.
   */
  public void addActionListener(final ActionListener l) {
    this.clickListener = l;
  }

  public List<ActionListener> getActionListeners() {
    // Immutable view; modifying the returned list throws an exception.
    return Collections.singletonList(clickListener);
  }

}
