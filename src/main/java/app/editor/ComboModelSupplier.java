/*
 * Builds the model for a value that matches no entry: a new entry named and valued by the string
 * goes before the existing entries and is selected.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

final class ComboModelSupplier extends Thunk
{
    private ComboModelMapper outer;

    private String value;

    ComboModelSupplier(ComboModelMapper outer, String value)
    {
        this.outer = outer;
        this.value = value;
    }

    @Override
    public Object get()
    {
        final LorvoriaAction action = outer.outer.actions.createAction(value, value);

        // Value "x" with entries [p, p.intro] gives [x, p, p.intro] with x selected.
        final List myStyles = ListConcat.concat(
            Collections.singletonList(action), outer.list);


        final DefaultComboBoxModel cm = new DefaultComboBoxModel(myStyles.toArray());

        for (LorvoriaAction a : Maybe.some(action))
            cm.setSelectedItem(a);
        return cm;
                
    }
}
