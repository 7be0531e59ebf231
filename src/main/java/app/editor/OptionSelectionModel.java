/*
 * List model of javax.swing.text.html.Option elements that also serves as its own selection model.
 * Selection is never stored here. It is read live from each Option's isSelected, so anchor, lead,
 * min, max and isSelectedIndex all scan the elements. The interval and clear methods leave the
 * Options unchanged and only notify listeners. Every element must be an Option, or the casts throw
 * ClassCastException.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.Option;

public final class OptionSelectionModel extends DefaultListModel implements ListSelectionModel {

    /**
     * Stored and returned, but no other method here reads it.
     */
    private int selectionMode = SINGLE_SELECTION;
    private final List<ListSelectionListener> listeners = new ArrayList<>();

    /**
     * Anchor is the lowest and lead the highest selected index; with options 1 and 3 selected
     * these are 1 and 3.
     */
    public final int getAnchorSelectionIndex() {
        return getMinSelectionIndex();
    }

    public final int getLeadSelectionIndex() {
        return getMaxSelectionIndex();
    }

    /**
     * Scans from the end; with nothing selected, or an empty list, it returns -1.
     */
    public final int getMaxSelectionIndex() {
        for (int i = getSize() - 1; i >= 0; i--) {
            final Option option
                    = (Option) get(i);
            if (option.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public final int getMinSelectionIndex() {
        for (int i = 0; i < getSize(); i++) {
            final Option option = (Option) get(i);
            if (option.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public final int getSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaves the Options' selected flags as they are; listeners are only told to re-read them.
     */
    public final void clearSelection() {
        notifyListeners();
    }

    /**
     * Always false; setValueIsAdjusting ignores its argument.
     */
    public final boolean getValueIsAdjusting() {
        return false;
    }

    public final boolean isSelectionEmpty() {
        if (getMinSelectionIndex() == -1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Anchor and lead are derived from the Options, so there is nothing to set.
     */
    public final void setAnchorSelectionIndex(int index) {
    }

    public final void setLeadSelectionIndex(int index) {
    }

    public final void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    /**
     * An index outside 0..getSize()-1 throws from DefaultListModel.get.
     */
    public final boolean isSelectedIndex(int index) {
        final Option option
                = (Option) get(index);
        if (option.isSelected()) {
            return true;
        }
        else {
            return false;
        }
    }

    public final void addSelectionInterval(int index0, int index1) {
        notifyListeners();
    }

    public final void removeIndexInterval(int index0, int index1) {
        notifyListeners();
    }

    public final void removeSelectionInterval(int index0, int index1) {
        notifyListeners();
    }

    public final void setSelectionInterval(int index0, int index1) {
        notifyListeners();
    }

    public final void insertIndexInterval(int index, int length, boolean before) {
        notifyListeners();
    }

    public final void setValueIsAdjusting(boolean isAdjusting) {
    }

    public final void addListSelectionListener(ListSelectionListener listener) {
        listeners.add(listener);
    }

    public final void removeListSelectionListener(ListSelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each event spans firstIndex 0 to lastIndex getSize(), so listeners re-check the whole list.
     * For an empty model that is 0 to 0.
     */
    private void notifyListeners() {
        final ListSelectionEvent event = new ListSelectionEvent(OptionSelectionModel.this, 0,
                getSize(), false);
        for (final ListSelectionListener listener : listeners) {
            listener.valueChanged(event);
        }
    }

}
