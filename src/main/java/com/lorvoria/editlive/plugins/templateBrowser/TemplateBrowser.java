/*
 * A plugin that shows and hides a floating template list for the editor bean. Once the editor is
 * initialized, it gives the "InsertTemplate" action its icon and label and registers itself for
 * bean events. Each raised "InsertTemplate" event toggles the dialog through tryInitialize. The
 * dialog is built lazily on the first permitted toggle and reused after that, and the action's
 * selected state and name track whether it is visible. editorInitialized must run before any
 * toggle, because it sets the translator and editorPane that tryInitialize uses.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ActionProperties;

import java.awt.Frame;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

public class TemplateBrowser extends SafeLoadingPlugin implements EventListener {

    /**
     * Null until the first licensed toggle, then kept and reused for every later show and hide.
     */
    private TemplateListDialog dialog;

    /** The editor. */
    private JTextPane editorPane;
    private static final Log log = LogFactory.getLog(TemplateBrowser.class);

    private Translator translator;
    
    public TemplateBrowser(final ELJBean bean) {
        super(bean, "7.2", "templateBrowser");
        log.debug("Loading templateBrowser plugin");
    }

    protected void editorInitialized() {
        translator = new Translator(TemplateBrowser.class);
        // String 1 is also the label that tryInitialize restores whenever the dialog is hidden.
        getBean().getActionController().updateAction("InsertTemplate", new ActionProperties(
                TemplateBrowser.class, "template_16.png", translator.getString(1), null));
        editorPane = getEditorPane();
        getBean().getEventBroadcaster().registerBeanEditorListener(this);
    }

    public void raiseEvent(final TextEvent textEvent) {
        // Only this action is claimed and marked handled; other events pass through untouched.
        if (textEvent.isRaiseEventAction("InsertTemplate")) {
            textEvent.setHandled(true);
            tryInitialize();
        }
    }

    /**
     * Toggles the dialog; without an enterprise licence it returns before creating or changing
     * anything.
     */
    final void tryInitialize() {
        if(!getBean().isLicensedForEnterpriseEdition(true)) {
            return;
        }

        if (dialog == null) {
            final ConfigItem configItem = getBean().getConfig().getFirstChildItem("templates");
            final Frame frameForComponent = JOptionPane.getFrameForComponent(editorPane);
            dialog = new TemplateListDialog(frameForComponent, this, configItem, getBean(), RuntimePlatform.platform);
        }
        // Position the dialog before it is shown
        final boolean show = !dialog.isVisible();
        if (show) {
            // The layout is refreshed only when showing, so the dialog is placed against the
            // editor's current position and height.
            dialog.updateLayout();
        }
        dialog.setVisible(show);
        final LorvoriaAction action = getBean().getActionController().getAction("InsertTemplate");
        action.setSelected(dialog.isVisible());
        // Label string 2 is used while the dialog is open and string 1 while it is closed.
        if (dialog.isVisible()) {
            action.putValue(Action.NAME, translator.getString(2));
        } else {
            action.putValue(Action.NAME, translator.getString(1));
        }
    }

}
