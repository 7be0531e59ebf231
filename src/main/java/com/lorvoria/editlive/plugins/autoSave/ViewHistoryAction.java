/*
 * Action whose label comes from translator string 2 and which opens the AutoSave restore dialog
 * when performed.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.editlive.plugins.Translator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ViewHistoryAction extends AbstractAction {

    private final AutoSave autoSave;

    ViewHistoryAction(AutoSave autoSave) {
        super(translator.getString(2));
        this.autoSave = autoSave;
    }
    
    public final void actionPerformed(ActionEvent event) {
        autoSave.showRestoreDialog();
    }
    
    /**
     * Static, so it is initialised when the class loads, before the constructor's super call reads
     * it, even though it is declared last.
     */
    private static final Translator translator =
            new Translator(AutoSave.class);
}
