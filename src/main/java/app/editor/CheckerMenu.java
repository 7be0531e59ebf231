/*
 * Builds the checker entry for the name "checkermenu" from four groups of action names. Each name
 * is resolved through the handler's action resolver, the groups are flattened into one list, and
 * the list is wrapped under a builder that carries the checker icon and the common filters.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CheckerMenu extends MenuActionBase {
    public CheckerMenu(ActionManager actionManager, PlatformInfo context) {
        super(actionManager, context);
    }
    @Override
    public final Maybe<ActionEntry> create(final String name) {
        if ("checkermenu".equals(name)) {
            final ActionBuilder builder = ActionBuilder.named(Messages.getString(1699))
                    .withIcon(IconLibrary.getCheckerMegamenuIcon())
                    .withFilterList(_handler.commonFilters);
            // The groups are listed in order in one popup; a pair puts the main check
            // before its background or as-you-type toggle.
            final List items = Arrays.asList(Arrays.asList("Spelling", "BackgroundSpellChecking"),
                    Collections.singletonList("BrokenHyperlinkReport"),
                    Arrays.asList("Accessibility", "AccessibilityAsYouType"),
                    Collections.singletonList("WordCount"));
            // Each inner list of names is mapped through the resolver and keeps its grouping. The
            // next line flattens the groups, so items appear in the order listed above.
            final List nested = Lists.mapNestedLists(_handler.actionResolver, items);
            return Maybe.some(CapsuleActions.fromGroupItems(builder, ListConcat.concatAll(nested)));
        } else {
            return Maybe.empty();
        }
    }
}
