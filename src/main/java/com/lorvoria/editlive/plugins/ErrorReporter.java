/*
 * Shows modal JOptionPane dialogs over a parent component: errors with the error icon, and
 * messages with the information icon.
 */
package com.lorvoria.editlive.plugins;

import com.lorvoria.editlive.common.EditorController;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows errors and messages to the user in dialogs over the given component.
 */
public class ErrorReporter {

    public void showError(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, EditorController.getAppName(), JOptionPane.ERROR_MESSAGE);
    }

    public void showMessage(Component parent, String message) {
        // Uses the application name as the title when the caller gives none.
        showMessage(parent, message, EditorController.getAppName());
    }

    public void showMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
