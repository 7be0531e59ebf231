/*
 * Builds the white GridBagLayout panels that list action items. buildItemPanel maps each
 * ActionItem to a row panel through buildItemRow and passes the rows through Strings.intersperse
 * with ComponentFactory.separatorFactory. It then wraps every component in full-width constraints
 * from componentRows and adds them in order with GridRowAdder. A final vertical spacer takes the
 * spare height, so the rows stay at the top. Each row panel has an icon label, a button bound to
 * the item's action and a horizontal spacer that takes the spare width.
 */
package app.editor;

import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Creates JPanels.
 */
public final class ItemListPanels {
    /**
     * Every component becomes its own full-width row that stretches horizontally with weight 1.0
     * in both directions and 5/10/2/5 insets (top/left/right/bottom); JSeparator rows get all-zero
     * insets so separators run edge to edge.
     */
    private static final Mapper<JComponent, ComponentConstraints> componentRows =
            new Mapper<JComponent, ComponentConstraints>() {
                public ComponentConstraints apply(JComponent component) {
                    GridBagConstraints result;
                    (result = new GridBagConstraints()).fill = GridBagConstraints.HORIZONTAL;
                    result.gridwidth = GridBagConstraints.REMAINDER;
                    result.anchor = GridBagConstraints.FIRST_LINE_START;
                    result.weightx = 1.0;
                    result.weighty = 1.0;
                    result.insets.top = 5;
                    result.insets.left = 10;
                    result.insets.right = 2;
                    result.insets.bottom = 5;
                    if (component instanceof JSeparator) {
                        result.insets.left = result.insets.right =
                                result.insets.bottom = result.insets.top = 0;
                    }

                    return new ComponentConstraints(component, result);
                }
            };

    /**
     * The spacer is added after every row, with weighty 100 against 1.0 per row: with two items
     * and one separator the spacer gets about 100/103 of any spare height.
     */
    public static JPanel buildItemPanel(Collection<ActionItem> items) {
        JPanel result;
        GridRowAdder rows = new GridRowAdder(result = PanelFactory.createGridBagPanel());
        rows.addAll(Lists.mapList(componentRows,
                Strings.intersperse(ComponentFactory.separatorFactory,
                        Lists.mapList(itemComponents, items))));
        rows.addRow(createSpacer(false));
        return result;
    }

    private static Mapper<ActionItem, JComponent> itemComponents = new Mapper<ActionItem, JComponent>() {
        public JComponent apply(ActionItem item) {
            return buildItemRow(item);
        }
    };

    /**
     * The spacer's weightx of 100 is the only horizontal weight in the row, so it takes the extra
     * width and keeps the icon and button at the left.
     */
    public static JPanel buildItemRow(ActionItem item) {
        JPanel result;
        GridRowAdder rows = new GridRowAdder(result = PanelFactory.createGridBagPanel());
        JLabel iconLabel = ComponentFactory.newLabel(item.getIcon());
        JButton button;
        ButtonActions.bindAction(button = ComponentFactory.newButton(item.getLabel()), item.getAction());
        rows.addAll(Arrays.asList(
                new ComponentConstraints[]{
                        new ComponentConstraints(iconLabel,
                                new GridBagConstraints() {{
                                    anchor = GridBagConstraints.LINE_START;
                                }}),
                        new ComponentConstraints(button,
                                new GridBagConstraints() {{
                                    anchor = GridBagConstraints.LINE_START;
                                    fill = GridBagConstraints.HORIZONTAL;
                                }}),
                        createSpacer(true)
                }));


        return result;
    }

    private static ComponentConstraints createSpacer(boolean horizontal) {
        GridBagConstraints theConstraints = new GridBagConstraints();
        if (horizontal) {
            theConstraints.weightx = 100.0;
        } else {
            theConstraints.weighty = 100.0;
        }
        // REMAINDER makes this the last component in its column.
        theConstraints.gridheight = GridBagConstraints.REMAINDER;
        return new ComponentConstraints(ComponentFactory.newLabel(), theConstraints);
    }
}
