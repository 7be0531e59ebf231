/*
 * Links a label to the component it describes and uses the label text, minus one trailing colon,
 * as the component's accessible name. For example, "Width:" becomes "Width".
 */
package app.editor;

import java.awt.Component;

import javax.swing.JLabel;

public final class ComponentLabeler {

    public static void bindLabel(Component component, JLabel label) {
        label.setLabelFor(component);
        setAccessibleLabel(component, label.getText());
    }

    public static void setAccessibleLabel(Component component, String label) {
        if (label.endsWith(":")) {
            label = label.substring(0, label.length() - 1);
        }
        component.getAccessibleContext().setAccessibleName(label);
    }

}
