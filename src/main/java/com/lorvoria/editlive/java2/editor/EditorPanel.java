package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import app.editor.ComponentFactory;
import app.editor.PlatformInfo;
import app.editor.LorvoriaMenuBar;
import app.editor.MenuEntry;
import app.editor.Maybe;
import app.editor.SegmentedToolbars;
import app.editor.ThunkAction;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The editor as the host shows it: the toolbars and the info bars above the editor, and the menu
 * bar for the host to place. The content is loaded as the panel is made; a failure to load is
 * kept as the load error, and the host shows that instead of the panel.
 */
public final class EditorPanel extends JPanel {

    private static final Log log = LogFactory.getLog(EditorPanel.class);

    /** Run each time the panel's parts change (toolbars shown or hidden, info bars added). */
    public final List<ThunkAction> changeHub = new CopyOnWriteArrayList<ThunkAction>();

    private final Editor editor;

    private final JComponent toolbar;

    private final JPanel infoBars = new JPanel();

    private final JPanel top = new JPanel(new BorderLayout());

    private final Maybe<LorvoriaMenuBar> menuBars;

    private String loadError;

    /**
     * The toolbar sits above the info bars in the top panel, and the top panel sits above the
     * editor.
     */
    private EditorPanel(Editor editor, JComponent toolbar, Maybe<LorvoriaMenuBar> menuBars) {
        super(new BorderLayout());
        this.editor = editor;
        this.toolbar = toolbar;
        this.menuBars = menuBars;
        ComponentFactory.applyOrientation(this);
        infoBars.setLayout(new BoxLayout(infoBars, BoxLayout.Y_AXIS));
        top.add(toolbar, BorderLayout.NORTH);
        top.add(infoBars, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(editor, BorderLayout.CENTER);
    }

    /**
     * Builds the bars from the action manager and loads the content (with its template, when one
     * is given) into the editor. In a read-only editor the toolbars are hidden.
     */
    public static EditorPanel create(String contents, String template, EditorController controller,
                                     boolean allowSource, boolean readOnly, PlatformInfo context,
                                     ActionManager actions, Editor editor) {
        final ConfigItem root = controller.getConfig().getRootItem();
        final List<MenuEntry> menus = actions.getMenuBar();
        // An empty menu list gives no menu bar at all, so the host has nothing to place.
        final Maybe<LorvoriaMenuBar> menuBar = menus.isEmpty() ? Maybe.<LorvoriaMenuBar>empty()
                : Maybe.some(new LorvoriaMenuBar(root, menus, false, null, context));
        final JComponent toolbar = SegmentedToolbars.createToolbarPanel(actions.getToolbars(),
                controller.getConfig(), context, null, false);
        final EditorPanel panel = new EditorPanel(editor, toolbar, menuBar);
        try {
            // An empty template counts as none. With a template, the template is loaded first and
            // the contents replace its text. Without one, the contents are loaded as the template.
            if (template != null && !template.isEmpty()) {
                editor.loadTemplate(template);
                editor.replaceText(contents, null, true);
            } else {
                editor.loadTemplate(contents);
            }
            // A freshly loaded document does not count as modified. This is reached only when
            // loading succeeded; after a failure the flag is left as it was.
            controller.setEditorModified(false);
        } catch (RuntimeException e) {
            log.error("Unable to load the content", e);
            // String.valueOf turns a null message into "null", so getLoadError is non-null after
            // any failure.
            panel.loadError = String.valueOf(e.getMessage());
        }
        // This runs after a failed load as well, so read-only mode always applies.
        panel.setReadOnly(readOnly);
        return panel;
    }

    /** Null when the content loaded. */
    public String getLoadError() {
        return loadError;
    }

    public Maybe<LorvoriaMenuBar> getMenuBars() {
        return menuBars;
    }

    public JComponent getToolbar() {
        return toolbar;
    }

    public Editor getEditor() {
        return editor;
    }

    /** Hidden, the toolbar leaves the panel, so that a host may place it (ELJBean.setToolBarEmbedded). */
    public void setToolbarsVisible(boolean visible) {
        if (visible) {
            // Swing takes a component out of its current parent before adding it, so this also
            // reclaims a toolbar the host had placed elsewhere.
            top.add(toolbar, BorderLayout.NORTH);
        } else if (toolbar.getParent() == top) {
            top.remove(toolbar);
        }
        // Listeners run on every call, even when the toolbar's place did not change.
        changed();
    }

    /** A read-only editor shows no toolbars and takes no typing, in either view (ELJBean.setReadOnly). */
    public void setReadOnly(boolean readOnly) {
        setToolbarsVisible(!readOnly);
        editor.getPane().setEditable(!readOnly);
        editor.getSourcePane().setEditable(!readOnly);
    }

    public void addPanel(JPanel panel) {
        infoBars.add(panel);
        changed();
    }

    public void removePanel(JPanel panel) {
        infoBars.remove(panel);
        changed();
    }

    /** Lays the editor out again. */
    public void refresh() {
        editor.refreshView();
        revalidate();
        repaint();
    }

    /** The document's title, or null when it has none. */
    public String getTitle() {
        // The title is kept as a document property. Any non-string value is returned through
        // toString.
        Object title = editor.getDocument().getProperty(javax.swing.text.Document.TitleProperty);
        return title == null ? null : title.toString();
    }

    private void changed() {
        // The panel is revalidated before the listeners run.
        revalidate();
        for (ThunkAction listener : changeHub) {
            listener.run();
        }
    }
}
