/*
 * Immutable holder pairing a button label, the ThunkAction to run and an icon;
 * ItemListPanels.buildItemRow turns each one into a row with an icon label and an action-bound
 * button.
 */
package app.editor;

import javax.swing.Icon;

/**
 * An item with a label, an action and an icon.
 */
public final class ActionItem {
    private final String label;
    private final ThunkAction action;
    private final Icon icon;

    public ActionItem(String label, ThunkAction action, Icon icon) {
        this.label = label;
        this.action = action;
        this.icon = icon;
    }

    public final String getLabel() {
        return label;
    }

    public final ThunkAction getAction() {
        return action;
    }

    public final Icon getIcon() {
        return icon;
    }
}
