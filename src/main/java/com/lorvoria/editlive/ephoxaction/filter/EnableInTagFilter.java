/*
 * Tracks whether one tag name appears in the tag list carried by TAG_LIST_UPDATE text events, and
 * exposes the answer as an enabled flag. raiseEvent reads the event's extra string in one of three
 * formats: a bracketed comma list, a space-separated list, or a single bare name. It fires an
 * "enabled" property change to each registered listener only when the flag flips. The flag starts
 * true until the first update arrives.
 */
package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public final class EnableInTagFilter implements EventListener, EnabledFilter {
    private final String tagName;
    private boolean enabled = true;
    private final ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>(1);
    private String text;

    public EnableInTagFilter(String _tagName) {
        tagName = _tagName;
    }

    public final String getTagName() {
        return this.tagName;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        listeners.add(propertyChangeListener);
    }

    public final void raiseEvent(TextEvent te) {
        // Any other command leaves both the stored text and the flag as they were.
        if (te.getActionCommand() != TextEvent.TAG_LIST_UPDATE) return;
        text = te.getExtraString();
        boolean whatUpdateWasEnabled = this.enabled;
        // A leading "[" chooses the bracket parser even when spaces are present; "p div" goes to
        // the space parser, while a plain "p" must equal the tag name exactly.
        this.enabled =
                ((text.startsWith("[") || text.indexOf(' ') >= 0))
                        ? ((text.startsWith("[")) ? startsWithBracketCheck() : humanReadableCheck())
                        : this.tagName.equals(text);
        if (whatUpdateWasEnabled != this.enabled) {
            PropertyChangeEvent pce = new PropertyChangeEvent(this, "enabled", whatUpdateWasEnabled, this.enabled);
            for (PropertyChangeListener listener : listeners) {
                listener.propertyChange(pce);
            }
        }
    }

    private boolean startsWithBracketCheck()
    {
        // Starts at 1 to skip the "[". For "[p, div]" and tag "div": the token is "p" from 1 to
        // the comma at 2, the cursor moves to 3, and with no further comma the token runs to "]"
        // at 7, giving " div", which trims to "div" and matches.
        int length=1;
        for(; length < text.length();) {
            int loc = text.indexOf(',',length);
            if(loc == -1) loc = text.indexOf(']',length);
            String firstTag = text.substring(length, loc).trim();
            if(firstTag.equals(tagName)) return true;
            length += firstTag.length()+1;
        }
        return false;
    }

    private boolean humanReadableCheck()
    {
        // For "p div" and tag "div": "p" ends at the space at 1, the cursor moves to 2, and with
        // no more spaces the token runs to the end, giving "div".
        int length=0;
        for(; length < text.length();) {
            int loc = text.indexOf(' ',length);
            if(loc == -1) loc = text.length();
            String thisTag = text.substring(length, loc).trim();
            if(thisTag.equals(tagName)) return true;
            length += thisTag.length()+1;
        }
        return false;
    }
}
