/*
 * Pairs a component with the GridBagConstraints it is added under; GridRowAdder passes both fields
 * straight to JPanel.add.
 */
package app.editor;

import java.awt.Component;
import java.awt.GridBagConstraints;

public final class ComponentConstraints {
    public final Component component;
    public final GridBagConstraints constraints;

    public ComponentConstraints(final Component component, final GridBagConstraints constraints) {
        this.component = component;
        this.constraints = constraints;
    }
}
