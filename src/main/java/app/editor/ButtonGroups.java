/*
 * Helpers that lay out rendered toolbar components. groupConsecutive splits groups and merges runs
 * of groups that hold no buttons or toolbars. applyStyle puts spacers between the components of
 * such groups. styleList flattens groups into one list with separators between them, and setOpaque
 * sets each component's opacity. buildGroups runs the whole chain through GroupBuilderTask, which
 * also uses containsButtonPredicate from here.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Utilities for handling lists of buttons. This includes applying a uniform
 * style to the buttons, setting the opaque property of the buttons, and
 * grouping buttons into logical groups.
 */
public final class ButtonGroups
{
    private static final Mapper<List<JComponent>,
            List<List<JComponent>>> groupMapper = new Mapper<List<JComponent>,
                    List<List<JComponent>>>()
            {
                // Splits one group with ListSplits.splitAround, keyed on the non-button predicate.
                // groupConsecutive then flattens the pieces of all groups into one list.
                public List<List<JComponent>> apply(List<JComponent> list)
                {
                    return ListSplits.splitAround(componentMapper, list);
                }
            };

    private static Mapper<JComponent, Boolean> buttonPredicate =
            new Mapper<JComponent, Boolean>()
            {
                public Boolean apply(JComponent component)
                {
                    return isButtonOrToolbar(component);
                }
            };


    /**
     * True for components that are neither an AbstractButton nor a JToolBar.
     */
    private static Mapper<JComponent, Boolean> componentMapper = EnumSupport.not(buttonPredicate);

    /**
     * True when every component of a list is a non-button.
     */
    private static Mapper<List<JComponent>, Boolean> listPredicate =
            Lists.allOf(componentMapper);
    
    /**
     * True only when every component of the list is a button or toolbar, not merely some.
     */
    static Mapper<List<JComponent>, Boolean> containsButtonPredicate = Lists.allOf(buttonPredicate);

    public static List<JComponent> applyStyle(List<JComponent> components,
                    StyleSettings settings, PlatformInfo context)
    {
        boolean compact = settings.useCapsuleStyle;
        boolean isCompact = EditorUtils.isMac(context);

        // Only groups made entirely of non-button components get spacers. Any other group is
        // returned as given.
        if (listPredicate.apply(components).booleanValue()) {
            // The spacer is 0 wide only when capsule style is off and the platform is Mac.
            // Otherwise it is 3 wide.
            return Strings.intersperse(styleFor(!compact && isCompact ? 0 : 3), components);
        } else {
            return components;
        }
    }

    /**
     * A new spacer is made on each call, because a Swing component can sit in only one parent, so
     * each gap needs its own instance.
     */
    private static Thunk<JComponent> styleFor(final int width)
    {
        return new Thunk<JComponent>() {

            public JComponent get()
            {
                return ComponentFactory.newHorizontalSpacer(width);
            }
        };
    }

    public static List<JComponent> buildGroups(List<List<ActionEntry>> actions, boolean addText,
                    StyleSettings settings, CapsuleScheme scheme, SegmentStyle segmentStyle,
                    boolean opaque, PlatformInfo context)
    {
        // The GroupBuilderTask is handed to Dispatch.awaitValue, and the value that call returns
        // is the result.
        return Dispatch.awaitValue(
                        new GroupBuilderTask(addText, settings, context, actions, scheme, segmentStyle,
                                        opaque));
    }

    public static List<JComponent> styleList(List<List<JComponent>> componentGroups,
                    boolean styleSet, PlatformInfo context)
    {
        // Groups are joined by 1-wide spacers under capsule style or on Mac, and by toolbar
        // separators otherwise.
        Thunk<JComponent> factory = styleSet || EditorUtils.isMac(context) ? styleFor(1) : ComponentFactory
                        .newToolBarSeparatorFactory();

        return Strings.intersperseLists(factory, componentGroups);
    }

    public static List<List<JComponent>> groupConsecutive(List<List<JComponent>> componentGroups)
    {
        List<List<List<JComponent>>> list = Lists.mapList(groupMapper, componentGroups);
        List<List<JComponent>> split = ListConcat.concatAll(list);

        // consecutive lists matching the list predicate are merged into one list
        List<List<JComponent>> result = new ArrayList<List<JComponent>>();
        // While merging is true, merged holds the run of all-non-button groups collected so far.
        boolean merging = false;
        List<JComponent> merged = null;
        for (List<JComponent> group : split) {
            boolean matches = listPredicate.apply(group).booleanValue();
            if (merging) {
                if (matches) {
                    merged.addAll(group);
                    continue;
                }
                // A group that fails the predicate ends the run, and the merged run is emitted
                // before it to keep the order. For groups [A], [B], [button] with A and B
                // non-buttons, the result is [A, B], [button].
                result.add(merged);
                merging = false;
                result.add(group);
                continue;
            }
            if (matches) {
                merging = true;
                merged = new ArrayList<JComponent>();
                merged.addAll(group);
                continue;
            }
            result.add(group);
        }
        // Flushes a run that reaches the end of the list.
        if (merging) {
            result.add(merged);
        }
        return result;
    }

    public static void setOpaque(List<JComponent> components, boolean opaque)
    {

        Iterator<JComponent> cIt = components.iterator();
        while (cIt.hasNext()) {
            JComponent component = cIt.next();
            // Opacity is the negation of the argument, so passing true makes each component
            // non-opaque.
            component.setOpaque(!opaque);
        }
    }

    public static Boolean isButtonOrToolbar(JComponent component)
    {
        return (component instanceof AbstractButton) || (component instanceof JToolBar);
    }
}
