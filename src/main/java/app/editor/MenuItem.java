package app.editor;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A menu item bound to an LorvoriaAction. It paints the action's colour, resolves its accelerator
 * and hides its text when the action does not allow text.
 */
public final class MenuItem extends StyledMenuItem
{
    private ActionBinder binder;

    public MenuItem(LorvoriaAction action)
    {
        ArgumentCheck.requireNonNull(action);

        // Created before setAction, which uses it.
        binder = new ActionBinder(this, false);

        setAction(action);
    }

    public void configurePropertiesFromAction(Action action)
    {
        super.configurePropertiesFromAction(action);

        binder.syncFrom((LorvoriaAction) action);
    }

    public void setAction(Action builtinAction)
    {
        ArgumentCheck.requireNonNull(builtinAction);

        super.setAction(builtinAction);

        binder.bindAction((LorvoriaAction) builtinAction);
    }

    public void paint(Graphics g)
    {
        super.paint(g);

        binder.paintColorBar(g);
    }

    public KeyStroke getAccelerator()
    {
        return Accelerators.resolve(super.getAccelerator(), this, RuntimePlatform.platform);
    }

    /**
     * The text becomes null when the action's "allowtext" is Boolean.FALSE; a missing value still
     * allows text. This depends on an LorvoriaAction already being set.
     */
    public void setText(String text)
    {
        boolean allowsText = !Boolean.FALSE.equals(((LorvoriaAction) getAction()).getValue("allowtext"));
        String fullText = allowsText ? text : null;

        super.setText(fullText);
    }
}
