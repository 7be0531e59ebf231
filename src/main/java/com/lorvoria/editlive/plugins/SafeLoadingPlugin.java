package com.lorvoria.editlive.plugins;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import javax.swing.SwingUtilities;

/**
 * A plugin that sets itself up once the editor has loaded (event 228), or at once when it is
 * loaded into an editor that is already running. A failure while setting up is logged and leaves
 * the plugin disabled, rather than stopping the editor.
 */
public abstract class SafeLoadingPlugin {

    private static final Log log = LogFactory.getLog(SafeLoadingPlugin.class);

    private final ELJBean bean;

    private final String version;

    private final String name;

    private boolean enabled;

    private boolean started;

    protected SafeLoadingPlugin(final ELJBean bean, final String version, final String name) {
        this.bean = bean;
        this.version = version;
        this.name = name;
        // Without a bean, nothing is scheduled, so the plugin stays disabled unless setEnabled is
        // called.
        if (bean == null) {
            return;
        }
        if (bean.isInitFinished()) {
            // Deferred, so the subclass's constructor has run before it is set up.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        } else {
            bean.getEventBroadcaster().registerBeanEditorListener(new EventListener() {
                @Override
                public void raiseEvent(TextEvent event) {
                    if (event.getActionCommand() == TextEvent.LOADING_COMPLETE) {
                        // Removed first so the listener reacts to only one LOADING_COMPLETE.
                        bean.getEventBroadcaster().removeBeanEditorListener(this);
                        start();
                    }
                }
            });
        }
    }

    /**
     * The flag is set before setup runs, so setup runs at most once and a failure is never
     * retried.
     */
    private synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            performPreLoadingCompleteTasks();
            editorInitialized();
            // Set only after both setup steps return normally.
            enabled = true;
            log.debug("Plugin " + name + " " + version + " initialised.");
        } catch (RuntimeException | LinkageError e) {
            log.error("Plugin " + name + " " + version + " failed to initialise and is disabled.", e);
        }
    }

    /** Runs just before editorInitialized; for work the plugin's views rely on. */
    protected void performPreLoadingCompleteTasks() {
    }

    /** Sets the plugin up in the loaded editor. */
    protected abstract void editorInitialized();

    public final ELJBean getBean() {
        return bean;
    }

    public final LorvoriaEditorPane getEditorPane() {
        return bean.getEditorPane();
    }

    /** Whether the plugin has been set up without error. */
    public final boolean isEnabled() {
        return enabled;
    }

    /** For a plugin made without a bean, which is never set up by the editor. */
    protected final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
