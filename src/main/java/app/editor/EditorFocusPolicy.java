/*
 * Focus traversal policy that ignores the direction and the current component: every query returns
 * the editing component for the editor's current mode. The editor is fetched from the controller
 * on each query, and a component is returned only when the container is an ELJBean; otherwise the
 * answer is null.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.mode.EditorMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public final class EditorFocusPolicy extends FocusTraversalPolicy
{
    /**
     * Read on every query, so an editor or mode change takes effect without replacing the policy.
     */
    private final EditorController controller;

    public EditorFocusPolicy(final EditorController controller)
    {
        this.controller = controller;
    }

    @Override
    public final Component getComponentAfter(final Container aContainer, final Component aComponent)
    {
        return findComponent(aContainer, controller);
    }

    @Override
    public final Component getComponentBefore(final Container aContainer, final Component aComponent)
    {
        return findComponent(aContainer, controller);
    }

    @Override
    public final Component getFirstComponent(final Container aContainer)
    {
        return findComponent(aContainer, controller);
    }

    @Override
    public final Component getLastComponent(final Container aContainer)
    {
        return findComponent(aContainer, controller);
    }

    @Override
    public final Component getDefaultComponent(final Container aContainer)
    {
        return findComponent(aContainer, controller);
    }

    /**
     * Focus always goes to the editing component of the editor's current mode.
     */
    private static Component findComponent(final Container aContainer, final EditorController controller)
    {
        // Any container other than ELJBean, or a controller with no editor yet, falls through to
        // null, so this policy names no component there.
        if (aContainer instanceof ELJBean)
        {
            final Editor editor = controller.getEditor();
            if (editor != null)
            {
                final EditorMode mode = editor.getMode();
                if (mode == EditorMode.DESIGN)
                {
                    return editor.getDesignComponent();
                }
                else if (mode == EditorMode.CODE)
                {
                    return editor.getCodeComponent();
                }
                else
                {
                    // Any mode other than DESIGN or CODE makes every focus query throw this Error
                    // rather than return null.
                    throw new Error();
                }
            }
        }
        return null;
    }
}
