package app.editor;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A check box menu item bound to an LorvoriaAction. It keeps its selection in sync with the action,
 * paints the action's colour and resolves its accelerator.
 */
public final class CheckBoxMenuItem extends StyledCheckBoxMenuItem
{
    private ActionBinder binder;

    public CheckBoxMenuItem(LorvoriaAction action)
    {
        ArgumentCheck.requireNonNull(action);

        // The binder must exist before setAction, because setAction and
        // configurePropertiesFromAction both use it.
        binder = new ActionBinder(this, true);

        setAction(action);
    }

    public void configurePropertiesFromAction(Action action)
    {
        super.configurePropertiesFromAction(action);

        // The cast requires every action set on this item to be an LorvoriaAction.
        binder.syncFrom((LorvoriaAction) action);
    }

    public void setAction(Action builtinAction)
    {
        ArgumentCheck.requireNonNull(builtinAction);

        super.setAction(builtinAction);

        // Runs after super.setAction, so the listener moves from the previous action to the new
        // one.
        binder.bindAction((LorvoriaAction) builtinAction);
    }

    public void paint(Graphics g)
    {
        super.paint(g);

        binder.paintColorBar(g);
    }

    public KeyStroke getAccelerator()
    {
        // Resolved on every call against the current theme rather than stored.
        return Accelerators.resolve(super.getAccelerator(), this, RuntimePlatform.platform);
    }

    /**
     * Leaves binder null; using the action or paint methods on this instance would then throw.
     */
    CheckBoxMenuItem()
    {
    }
}
