/*
 * Bundles the per-editor state: a controller, a DocumentStyleReader built from it, the display
 * size, an optional menu bar, the editor panel and the enabled and ready flags. Instances come
 * only from the two static create methods. When no controller is supplied, one is created and
 * wired so that a LOG_CURRENT_STATE event calls logEnvironment.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPanel;

/**
 * Holds the style reader, controller and display settings for one editor; width defaults to 800 and
 * height to 600.
 */
public final class EditorBean {

    /**
     * The logger is obtained for ELJBean, not EditorBean, so its output is filed under that
     * class's category.
     */
    private static final Log log = LogFactory.getLog(ELJBean.class);

    public final DocumentStyleReader styleReader;

    public int width = 800;

    public int height = 600;

    public final EditorController context;

    public Maybe<LorvoriaMenuBar> menuBar = Maybe.empty();

    public EditorPanel document;

    public boolean enabled = true;

    public boolean ready;

    private EditorBean(EditorController context) {
        // The listener is attached only to a controller created here; a controller passed in by
        // the caller gets no such listener.
        if (context == null) {
            context = EditorController.create();
            // Log the environment details when event 323 is raised.
            context.eventBroadcaster.addListener(new EventListener() {
                @Override
                public final void raiseEvent(TextEvent event) {
                    if (event.getActionCommand() == TextEvent.LOG_CURRENT_STATE) {
                        EditorBean.logEnvironment();
                    }
                }
            });
        }
        this.context = context;
        // The style reader is built after context is fixed, so it always sees the non-null controller.
        this.styleReader = new DocumentStyleReader(this.context);
    }

    public static EditorBean create() {
        return new EditorBean(null);
    }

    /**
     * The arguments overwrite the defaults after construction. A null context behaves as in
     * create(), with a fresh controller and the logging listener.
     */
    public static EditorBean create(boolean enabled, int height, int width, EditorController context) {
        EditorBean bean = new EditorBean(context);
        bean.height = height;
        bean.width = width;
        bean.enabled = enabled;
        return bean;
    }

    public static void logEnvironment() {
        // The guard skips building the strings unless debug output is on, so the call costs almost
        // nothing otherwise.
        if (log.isDebugEnabled()) {
            log.debug("ELJ Bean Version: " + ELJBean.getVersion());
            log.debug("Java VM Details: Vendor=" + System.getProperty("java.vm.vendor") + "  Vendor version=" + System.getProperty("java.vm.version") + "  Java Version=" + System.getProperty("java.version"));
            log.debug("Default charset: " + System.getProperty("file.encoding"));
            log.debug("Locale: " + ResourceStrings.getLocale());
        }
    }
}
