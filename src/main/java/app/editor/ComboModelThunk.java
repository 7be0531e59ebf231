/*
 * Builds the model used when no value is given, holding the entries in list order.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

final class ComboModelThunk extends Thunk
{
    private List list;


    ComboModelThunk(List list)
    {
        this.list = list;
    }

    @Override
    public Object get()
    {                    
        
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so with
        // actionsForTag's lists the plain-tag entry shows.
        final DefaultComboBoxModel cm = new DefaultComboBoxModel(list.toArray());
        for (LorvoriaAction a : Maybe.<LorvoriaAction>empty())
            cm.setSelectedItem(a);
        return cm; 
    }
}
