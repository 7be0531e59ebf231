/*
 * Predicate that is true when an action's "value" string equals the given value exactly, case
 * included; an action with no "value" throws NullPointerException.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

final class StyleValueMatcher implements Mapper
{
    private String value;


    StyleValueMatcher(String value)
    {
        this.value = value;
    }

    @Override
    public Object apply(Object action)
    {
        LorvoriaAction a = (LorvoriaAction) action;
        return ((String) a.getValue("value")).equals(value);
    }
}
