package com.lorvoria.editlive.applets;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Hands the applet's focus on to the editor's design pane, once there is one.
 */
final class DesignPaneFocusListener implements FocusListener {

    private final EditorApplet applet;

    DesignPaneFocusListener(EditorApplet applet) {
        this.applet = applet;
    }

    @Override
    public void focusGained(FocusEvent event) {
        AppletState state = applet.state;
        // Both are null before the editor is built; the focus then stays with the applet.
        if (state != null && state.editorComponent != null) {
            // requestFocusInWindow only asks for focus within the window; it does not bring the
            // window forward.
            state.editorComponent.getEditor().getDesignPane().requestFocusInWindow();
        }
    }

    @Override
    public void focusLost(FocusEvent event) {
    }
}
