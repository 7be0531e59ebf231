package app.editor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Switches the class list between the cell and the header class models when
 * the state of the header check box changes.
 */
final class HeaderStateListener extends ValueConsumer {
    private Pair   cellModels;
    private JComboBox comboBox;

    HeaderStateListener(final Pair pair, final JComboBox c) {
        super();
        this.cellModels = pair;
        this.comboBox = c;
    }

    @Override
    public final void accept(final Object o_) {
        // A mixed state shows the TD model but disabled. The TH model is second because
        // createModels receives TD before TH.
        final Integer sel = (Integer) o_;
        // state 1 is the mixed state, state 2 means the cells are headers
        final boolean raEnabled = sel.intValue() != 1;
        final DefaultComboBoxModel model = sel.intValue() == 2
                ? (DefaultComboBoxModel) this.cellModels.second
                : (DefaultComboBoxModel) this.cellModels.first;

        this.comboBox.setEnabled(raEnabled);
        this.comboBox.setModel(model);
    }
}
