/*
 * Plugin entry point: once the editor is initialised it creates an AutoLinker, whose constructor
 * registers itself as key and caret listener on the editor pane, so no reference is kept here.
 */
package com.lorvoria.editlive.plugins.autolink;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

public class Autolink extends SafeLoadingPlugin {


    private static final Log log = LogFactory.getLog(Autolink.class);

    public Autolink(ELJBean bean) {
        super(bean, "7.2", "Autolink");
        if (log.isDebugEnabled()) {
            log.debug("Loading autolink plugin");
        }
    }

    protected void editorInitialized() {
        new AutoLinker(getBean(), getEditorPane());
    }
}
