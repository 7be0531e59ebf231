/*
 * Immutable pair of a menu's own ActionEntry and its item groups, where each inner list is one
 * group. LorvoriaMenuBar reads both to build a menu, and the groups list is stored as given.
 */
package app.editor;

import java.util.List;

/**
 * Represents a menu in the editor, and its contained group entries.
 */
public final class MenuEntry
{
    public static MenuEntry create(ActionEntry action, List<List<ActionEntry>> groups)
    {
        return new MenuEntry(action, groups);
    }

    private final ActionEntry action;

    private final List<List<ActionEntry>> groups;

    private MenuEntry(ActionEntry action, List<List<ActionEntry>> groups)
    {
        this.action = action;
        this.groups = groups;
    }

    public ActionEntry getAction()
    {
        return action;
    }

    public List<List<ActionEntry>> getGroups()
    {
        return groups;
    }
}
