/*
 * Builds the toolbar component list as a Thunk. get renders every ActionEntry with ActionRenderer,
 * regroups with ButtonGroups.groupConsecutive and adds spacers per group with GroupStyler. Under
 * capsule style it gives each all-button group segment styles by position, then flattens the
 * groups with separators and sets opacity. ButtonGroups.buildGroups runs it through
 * Dispatch.awaitValue, with all inputs fixed at construction.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

final class GroupBuilderTask extends Thunk<List<JComponent>>
{
    private boolean buttonStyle;

    private StyleSettings settings;

    private PlatformInfo context;

    /**
     * Raw list holding the List<List<ActionEntry>> given to buildGroups.
     */
    private List actions;

    private CapsuleScheme scheme;

    private SegmentStyle segmentStyle;

    /**
     * Handed to ButtonGroups.setOpaque, which sets each final component's opaque flag to its
     * negation.
     */
    private boolean transparent;

    GroupBuilderTask(boolean buttonStyle, StyleSettings settings, PlatformInfo context,
                    List actions, CapsuleScheme scheme, SegmentStyle segmentStyle, boolean transparent)
    {
        this.buttonStyle = buttonStyle;
        this.settings = settings;
        this.context = context;
        this.actions = actions;
        this.scheme = scheme;
        this.segmentStyle = segmentStyle;
        this.transparent = transparent;
    }

    public List<JComponent> get()
    {
        List<List<JComponent>> buttonGroup = Lists.mapNestedLists(new ActionRenderer(buttonStyle, settings,
                        context), actions);

        List<List<JComponent>> groups = ButtonGroups.groupConsecutive(buttonGroup);

        List<List<JComponent>> styled = Lists.mapList(new GroupStyler(settings, context), groups);

        if (settings.useCapsuleStyle) {

            Iterator<List<JComponent>> gIt = styled.iterator();
            while (gIt.hasNext()) {
                final List<JComponent> group = gIt.next();

                final SegmentStyle style = segmentStyle;
                CapsuleScheme capsScheme = scheme;

                // True only when the whole group is buttons or toolbars. Groups holding spacers or
                // other components get no segment styles.
                boolean containsButton = ButtonGroups.containsButtonPredicate.apply(group)
                                .booleanValue();
                
                if (containsButton) {
                    Mapper<CapsulePosition, String> styleMapper = capsScheme.asMapper();

                    // the position of each component within its group
                    int size = group.size();
                    List<CapsulePosition> positions;
                    // Positions by size: 1 gives ONLY, 2 gives FIRST, LAST, and 4 gives FIRST,
                    // MIDDLE, MIDDLE, LAST.
                    if (size <= 0) {
                        positions = Collections.emptyList();
                    } else if (size == 1) {
                        positions = Collections.singletonList(CapsulePosition.ONLY);
                    } else {
                        positions = new ArrayList<CapsulePosition>(size);
                        positions.add(CapsulePosition.FIRST);
                        positions.addAll(Collections.nCopies(size - 2, CapsulePosition.MIDDLE));
                        positions.add(CapsulePosition.LAST);
                    }

                    // Pairs each component with the style name the scheme gives for its position,
                    // then applies it with the segment style.
                    Lists.forEachPair(group, Lists.mapList(styleMapper, positions), new PairConsumer<JComponent, String>()
                    {
                        public void accept(JComponent component, String styleName)
                        {
                            SegmentStyles.applyStyle(component, style, styleName);
                        }
                    });
                }
            }
        }

        // Flattening comes after capsule styling, so the separators placed between groups are
        // never counted as segment positions.
        List<JComponent> cGroups = ButtonGroups.styleList(styled, settings.useCapsuleStyle, context);

        ButtonGroups.setOpaque(cGroups, transparent);

        return cGroups;
    }
}
