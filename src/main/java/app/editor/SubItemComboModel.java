package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo box model listing the sub items of an LorvoriaAction.
 */
public final class SubItemComboModel implements PropertyChangeListener, ComboBoxModel
{
    // The action associated this combo box
    private final LorvoriaAction action;

    //  A List to hold the ListDataListeners in
    private final List<ListDataListener> listDataListeners = new ArrayList<ListDataListener>(1);

    /**
    * Default class constructor
    *
    * @param lorvoriaAction This is the LorvoriaAction associated with this combo box
    */
	public SubItemComboModel(final LorvoriaAction lorvoriaAction)
    {
	    this.action = lorvoriaAction;
	    // The model listens to its action, so changes to selection or sub items refresh any
	    // attached combo.
	    lorvoriaAction.addPropertyChangeListener(this);
    }

    /**
    * Fire an event telling JComboBox to refresh itself
    */
	public final void fireContentsChanged()
    {
        final ListDataEvent event = new ListDataEvent(this,
            ListDataEvent.CONTENTS_CHANGED, 0, this.getSize());
        // Iterates over a copy so a listener may add or remove listeners while being notified.
        final List<ListDataListener> dataListenersCopy = new ArrayList<ListDataListener>(this.listDataListeners);
        for (final ListDataListener listDataListener : dataListenersCopy)
        {
            listDataListener.contentsChanged(event);
        }
    }

   /**
    * Returns the value of the currently selected item in the combo box.
    *
    * @return The first selected sub item, or null if none is selected.
    */
	public final Object getSelectedItem()
    {
        // Selection is not stored here; it is the first selected sub item, and null entries are
        // skipped.
        for (final LorvoriaAction item : this.action.getSubItems())
        {
            final LorvoriaAction lorvoriaAction = item;
            if (lorvoriaAction != null && lorvoriaAction.isSelected())
            {
                return lorvoriaAction;
            }
        }
        return null;
    }

   /**
    * Performs the given item's action.
    *
    * @param item The object to select in the combobox. Note! The object MUST be
    * an ActionListener.
    */
	public final void setSelectedItem(final Object item)
    {
        // Choosing an item does not store it; it fires the item's action. The action's "selected"
        // change then refreshes the list. null is ignored, and an item that is not an
        // ActionListener throws ClassCastException.
        if (item != null)
        {
            ((ActionListener) item).actionPerformed(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED,null));
        }
    }

   /**
    *  Returns a the size of the sub items list. Compability with ComboBoxModel
    *
    * @return The size of the sub items list
    */
	public final int getSize()
    {
        return this.action.getSubItems().size();
    }

   /**
    * Adds a ListDataListener to the model.
    *
    * @param l The ListDataListener object associated with the model.
    */
	public final void addListDataListener(final ListDataListener l)
    {
        // Adds and removes lock on the list itself.
        synchronized (this.listDataListeners)
        {
            this.listDataListeners.add(l);
        }
    }

   /**
    *  Removes a ListDataListener from  the model.
    *
    * @param l The ListDataListener object to remove from the model.
    */
	public final void removeListDataListener(final ListDataListener l)
    {
        synchronized (this.listDataListeners)
        {
            this.listDataListeners.remove(l);
        }
    }

   /**
    * Refreshes the list when the action's selection or sub items change.
    */
	public final void propertyChange(final PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("selected") ||
            event.getPropertyName().equals("subitems"))
        {
            this.fireContentsChanged();
        }
    }

   /**
    * Gets a LorvoriaAction object at the index specified. Compability with
    * ComboBoxModel.
    *
    * @param index The index whose LorvoriaAction is to be retrieved.
    * @return The LorvoriaAction object at the specified index.
    */
	public final Object getElementAt(final int index)
    {
        return this.action.getSubItems().get(index);
    }
}
