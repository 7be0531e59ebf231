/*
 * Holds a boolean enabled state driven by text events and notifies property change listeners when
 * it changes. The first constructor reacts to two command ids with no text condition. The second
 * uses one id for both directions and relies on enableText and disableText to tell them apart.
 * raiseEvent routes matching events to setEnabled, which direct callers may also use.
 */
package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import app.editor.NullSafeEquality;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Enables on the enable event and disables on the disable event, in each case only
 * when no text is set or the lower-cased extra string of the event matches it.
 */
public class GenericEnabledFilter implements EventListener, EnabledFilter
{
    private boolean enabled;
    private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>(1);
    private String enableText;
    public final int _enableEvent;
    private String disableText;
    public final int _disableEvent;

    public GenericEnabledFilter(int enableEvent, int disableEvent, boolean initEnabled)
    {
        enabled = initEnabled;
        _enableEvent = enableEvent;
        _disableEvent = disableEvent;
    }

    public GenericEnabledFilter(int event, String enableText, String disableText, boolean initEnabled)
    {
        // With one shared id, an event whose text matches enableText enables and returns, so
        // disabling is only tried when enabling did not match; if both texts are null, the enable
        // branch always wins.
        this(event, event, initEnabled);
        this.enableText = enableText;
        this.disableText = disableText;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean _enabled)
    {
        boolean oldValue;
        // Saves the old value and assigns the new one in the same condition; listeners hear only
        // of a real change, and each gets a new event object.
        if((oldValue = enabled) != (enabled = _enabled))
            for(PropertyChangeListener listener: listeners)
                listener.propertyChange(new PropertyChangeEvent(this, "enabled", oldValue, enabled));
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        listeners.add(l);
    }

    public void raiseEvent(TextEvent te)
    {
        int actionCommand;
        if(((actionCommand = te.getActionCommand()) == _enableEvent) || (actionCommand == _disableEvent))
        {
            String string;
            // Only the incoming string is lower-cased, so the configured texts must already be
            // lower case to match; a null extra string matches only a null text.
            if((string = te.getExtraString()) != null) string = string.toLowerCase();
            if((actionCommand == _enableEvent) && ((enableText == null) || enableText.equals(string))) {
                setEnabled(true);
                return;
            }
            if((actionCommand == _disableEvent) && ((disableText == null) || disableText.equals(string))) {
                setEnabled(false);
            }
        }
    }

    /**
     * Uses only the two event ids, which equals also compares, so equal filters hash alike even
     * though texts and state are left out.
     */
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + _disableEvent;
        result = prime * result + _enableEvent;
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        GenericEnabledFilter other = (GenericEnabledFilter) o;
        return _disableEvent == other._disableEvent &&
                _enableEvent == other._enableEvent &&
                NullSafeEquality.equal(enableText, other.enableText) &&
                NullSafeEquality.equal(disableText, other.disableText) &&
                enabled == other.enabled;
    }
}
