package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Image;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Gives an action the icon its configuration names once the image has been fetched; a failed
 * fetch leaves the action without one.
 */
final class ActionIconCallback implements ImageCallback {

    private final LorvoriaAction action;

    ActionIconCallback(LorvoriaAction action) {
        this.action = action;
    }

    @Override
    public void imageLoaded(Image image, boolean error) {
        // A null image or a failed fetch leaves the action's current icon, if any, untouched.
        if (image != null && !error) {
            action.putValue(Action.SMALL_ICON, new ImageIcon(image));
        }
    }
}
