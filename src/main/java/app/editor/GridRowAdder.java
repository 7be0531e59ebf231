/*
 * Adds component and constraint pairs to one panel in the order given; with a GridBagLayout panel,
 * REMAINDER widths in the constraints decide where each new row starts.
 */
package app.editor;

import javax.swing.JPanel;

public final class GridRowAdder {
    private final JPanel panel;

    public GridRowAdder(final JPanel panel) {
        this.panel = panel;
    }

    public final void addAll(final Iterable<ComponentConstraints> componentConstraints) {
        for (ComponentConstraints row : componentConstraints) {
            addRow(row);
        }
    }

    public final void addRow(final ComponentConstraints componentConstraints) {
        this.panel.add(componentConstraints.component, componentConstraints.constraints);
    }
}
