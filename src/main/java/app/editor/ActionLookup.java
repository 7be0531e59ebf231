/*
 * Turns optional ActionEntry values into their LorvoriaAction through a shared Mapper that reads
 * each entry's action.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Extracts the action from ActionEntries.
 */
public final class ActionLookup
{
    public static final Mapper<ActionEntry, LorvoriaAction> actionExtractor = new Mapper<ActionEntry, LorvoriaAction>()
    {
        public LorvoriaAction apply(ActionEntry value)
        {
            return value.getAction();
        }
    };

    public static LorvoriaAction toAction(Maybe<ActionEntry> actionEntry)
    {
        // Null is the fallback passed to orValue when there is no entry.
        return actionEntry.map(actionExtractor).orValue(null);
    }
}
