package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

/**
 * Creates ActionController instances.
 */
public final class ActionControllerFactory {
    /**
     * Use this to create your ActionController.
     * @return the ActionController which can be used for the Custom Action API
     */
    public static ActionController createActionController( ActionManager actionManager ) {
        // Fails if actionManager is null.
        return new ActionController( actionManager );
    }
}
