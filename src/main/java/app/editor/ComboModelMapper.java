/*
 * Builds a combo model for a present style value. It selects the first entry whose "value" equals
 * the string; otherwise ComboModelSupplier adds a leading entry for that value.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

final class ComboModelMapper implements Mapper
{
    final AttributeModelBuilder outer;


    /**
     * outer gives ComboModelSupplier the builder's action factory, and list is the entry list the
     * model is built from.
     */
    ComboModelMapper(AttributeModelBuilder outer, List list)
    {
        this.outer = outer;
        this.list = list;
    }

    final List list;

    @Override
    public Object apply(Object o)
    {
        final String value = (String) o;

        // Runs when a match is found: the model holds the list unchanged with that entry selected.
        final Mapper marker = new Mapper()
        {

            @Override
            public Object apply(Object action)
            {
                final LorvoriaAction lorvoriaAction = (LorvoriaAction) action;

                final DefaultComboBoxModel model = new DefaultComboBoxModel(list.toArray());

                for (LorvoriaAction a : Maybe.some(lorvoriaAction))
                    model.setSelectedItem(a);

                return model;
            }
        };

        final Thunk supplier = new ComboModelSupplier(this, value);

        // Matching goes through StyleValueMatcher, so it compares the entry's "value" string and
        // is case-sensitive.
        final Maybe<LorvoriaAction> maybeAction = Iterables.findFirst(new StyleValueMatcher(value), list);        
                    
        DefaultComboBoxModel result =
            (DefaultComboBoxModel) maybeAction.fold(marker, supplier);

        
        return result;

    }
}
