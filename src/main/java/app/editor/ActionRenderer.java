/*
 * Mapper that turns each ActionEntry into a Swing component by calling createButton with the
 * button style, settings and platform fixed at construction. GroupBuilderTask applies it to every
 * entry of every group.
 */
package app.editor;

import javax.swing.JComponent;

final class ActionRenderer implements Mapper<ActionEntry, JComponent>
{
    private boolean buttonStyle;

    private StyleSettings settings;

    private PlatformInfo context;

    ActionRenderer(boolean buttonStyle, StyleSettings settings, PlatformInfo context)
    {
        this.buttonStyle = buttonStyle;
        this.settings = settings;
        this.context = context;
    }

    public JComponent apply(ActionEntry actionEntry)
    {
        return actionEntry.createButton(buttonStyle, settings, context);
    }
}
