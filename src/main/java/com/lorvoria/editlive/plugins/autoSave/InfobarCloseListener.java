/*
 * Closes one infobar: when the action fires, the panel given at construction is removed from the
 * bean's infobars through removeInfobar.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.editlive.ELJBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

final class InfobarCloseListener implements ActionListener {

    private final JPanel panel;
    private final ELJBean bean;

    InfobarCloseListener(ELJBean bean, JPanel panel) {
        this.bean = bean;
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        bean.removeInfobar(panel);
    }
}
