package com.lorvoria.editlive.java2.editor.actionhandler;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * The editor's action: performing it runs each added action listener in turn, and it is enabled
 * only while its own flag and every added {@link EnabledFilter} are. It also keeps a selected
 * state, announced as the "selected" property, for the check marks of menus and toggle buttons.
 */
public class LorvoriaAction extends AbstractAction {

    /**
     * The initial capacities are small.
     */
    private final List<ActionListener> actionListeners = new ArrayList<ActionListener>(1);
    private final List<EnabledFilter> filters = new ArrayList<EnabledFilter>(2);
    private boolean selected;
    private List<LorvoriaAction> staticSubItems;

    /** Re-announces the combined enabled state whenever a filter turns. */
    private final PropertyChangeListener filterListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // The event's values are ignored and the combined state is read again. The old value
            // is taken as the opposite of the new one, so an event goes out on every filter turn,
            // even one that leaves the combined state unchanged.
            if ("enabled".equals(evt.getPropertyName())) {
                boolean now = isEnabled();
                firePropertyChange("enabled", Boolean.valueOf(!now), Boolean.valueOf(now));
            }
        }
    };

    public LorvoriaAction() {
        super();
    }

    public LorvoriaAction(String name) {
        super(name);
    }

    public LorvoriaAction(String name, Icon icon) {
        super(name, icon);
    }

    /** Runs the action listeners in the order they were added. */
    public void actionPerformed(ActionEvent e) {
        // The list is copied so that a listener may add or remove listeners while the action is
        // performed.
        for (ActionListener listener : new ArrayList<ActionListener>(actionListeners)) {
            listener.actionPerformed(e);
        }
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }

    public List<ActionListener> getActionListeners() {
        return Collections.unmodifiableList(actionListeners);
    }

    public void addEnabledFilter(EnabledFilter filter) {
        // The state is compared before and after, so "enabled" is announced only when the combined
        // state changes.
        boolean before = isEnabled();
        filters.add(filter);
        // Adding the same filter twice registers the listener twice.
        filter.addPropertyChangeListener(filterListener);
        boolean after = isEnabled();
        if (before != after) {
            firePropertyChange("enabled", Boolean.valueOf(before), Boolean.valueOf(after));
        }
    }

    public void addEnabledFilters(EnabledFilter... added) {
        for (EnabledFilter filter : added) {
            addEnabledFilter(filter);
        }
    }

    public List<EnabledFilter> getEnabledFilters() {
        return Collections.unmodifiableList(filters);
    }

    /** Enabled when the action's own flag is set and every filter is enabled. */
    public boolean isEnabled() {
        // super.isEnabled() reads only the action's own flag.
        if (!super.isEnabled()) {
            return false;
        }
        for (EnabledFilter filter : filters) {
            if (!filter.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        boolean before = isEnabled();
        // The field is set directly, because AbstractAction.setEnabled would announce the raw flag
        // and not the combined state.
        this.enabled = enabled;
        boolean after = isEnabled();
        if (before != after) {
            firePropertyChange("enabled", Boolean.valueOf(before), Boolean.valueOf(after));
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        boolean old = this.selected;
        this.selected = selected;
        // AbstractAction drops a change whose old and new values are equal, so setting the same
        // state announces nothing.
        firePropertyChange("selected", Boolean.valueOf(old), Boolean.valueOf(selected));
    }

    public String getText() {
        return (String) getValue(Action.NAME);
    }

    public Icon getIcon() {
        return (Icon) getValue(Action.SMALL_ICON);
    }

    /** The font the action's label is shown in, from its "fontface" value; null for the default. */
    public Font getFont() {
        return (Font) getValue("fontface");
    }

    /** False only when the "allowtext" value is Boolean.FALSE: the action is then shown as an icon alone. */
    public boolean allowsText() {
        // An unset value, null, counts as allowing text.
        return !Boolean.FALSE.equals(getValue("allowtext"));
    }

    /** The action's name, which combo boxes show for it. */
    public String toString() {
        String text = getText();
        // An action with no name gives an empty string, so a combo box shows a blank item and not
        // "null".
        return text == null ? "" : text;
    }

    /**
     * The actions listed under this one, as a submenu or combo box shows them: those of
     * {@link #createStaticSubItems()}, made on first request and kept.
     */
    public List<LorvoriaAction> getSubItems() {
        if (staticSubItems == null) {
            // The list is made on the first call, and the same list is returned on every call
            // after that.
            staticSubItems = createStaticSubItems();
        }
        return staticSubItems;
    }

    /** Makes the fixed sub items of this action; none by default. */
    protected List<LorvoriaAction> createStaticSubItems() {
        return Collections.emptyList();
    }

    public boolean hasSubItems() {
        return !getSubItems().isEmpty();
    }

    /**
     * Takes the mnemonic from an '&amp;' in the name: "&amp;Bold" becomes "Bold" with mnemonic B.
     * A name without one keeps the mnemonic already set.
     */
    public void setMnemonicFromName() {
        Object name = getValue(Action.NAME);
        // A name without a mark is left alone. A one-character name gets no mnemonic by this path,
        // because this method calls setMnemonicFromString only when a mark is present.
        if (name instanceof String && hasMnemonicMark((String) name)) {
            setMnemonicFromString((String) name);
        }
    }

    /**
     * Sets the mnemonic from a string: the character after an '&amp;', which is then dropped from
     * the name, or the string's only character.
     */
    public void setMnemonicFromString(String text) {
        if (text == null) {
            return;
        }
        if (hasMnemonicMark(text)) {
            // Only the first '&' counts. For example, "Save &As" gives the name "Save As" and the
            // mnemonic A.
            int mark = text.indexOf('&');
            // The mnemonic is the upper-case character's code, so 'b' gives 66.
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(text.charAt(mark + 1))));
            putValue(Action.NAME, text.substring(0, mark) + text.substring(mark + 1));
        } else if (text.length() == 1) {
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(text.charAt(0))));
        }
    }

    private static boolean hasMnemonicMark(String text) {
        int mark = text.indexOf('&');
        // A trailing '&', as in "Bold&", is not a mark, because no character follows it.
        return mark >= 0 && mark + 1 < text.length();
    }
}
