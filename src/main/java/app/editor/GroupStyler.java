/*
 * Mapper that applies ButtonGroups.applyStyle to one component group with the settings and
 * platform fixed at construction. This lets GroupBuilderTask style every group through
 * Lists.mapList.
 */
package app.editor;

import java.util.List;

import javax.swing.JComponent;

final class GroupStyler implements Mapper<List<JComponent>, List<JComponent>>
{
    private StyleSettings settings;

    private PlatformInfo context;

    GroupStyler(StyleSettings settings, PlatformInfo context)
    {
        this.settings = settings;
        this.context = context;
    }

    public List<JComponent> apply(List<JComponent> components)
    {
        return ButtonGroups.applyStyle(components, settings, context);
    }
}
