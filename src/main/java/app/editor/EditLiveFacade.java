/*
 * Exposes an editor through the EditorApi calls, keeping pending settings in a Config and the live
 * editor in the EditorBean held in state. Calls made before the editor is ready read or write
 * Config; once createEditor has built the panel and set state.ready, calls go to the controller
 * and editor instead. Changing the config source saves the current content, resets the old bean,
 * creates a new one of the same size and runs createEditor again. createEditor resolves a base
 * URL, applies the config through ConfigCallback, picks the starting content and fills the panel
 * with menus, toolbars and the editor, or with a status label.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigSource;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorPanel;
import com.lorvoria.editlive.java2.editor.EditorFactory;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.version.VersionManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

import org.w3c.dom.Document;

public final class EditLiveFacade implements EditorApi {

    /**
     * The logger is named after the ELJBean class, so its messages appear under that category.
     */
    private static final Log log = LogFactory.getLog(ELJBean.class);
    /**
     * Fallback used when no config source was given. Each get reads the bundled XML again; on
     * failure it logs, shows a dialog and yields an empty Maybe.
     */
    private static Thunk<Maybe<ConfigSource>> defaultConfig = new Thunk<Maybe<ConfigSource>>() {
        private static Maybe<ConfigSource> loadDefaultConfig() {
            try {
                return ConfigSource.fromString(Config.loadDefaultXml());
            } catch (Exception e) {
                log.error("Unable to set default configuration text", e);
                JOptionPane.showMessageDialog(null, Messages.format(311, "2"));
            }
            return Maybe.empty();
        }

        @Override
        public final Maybe<ConfigSource> get() {
            return loadDefaultConfig();
        }
    };
    /**
     * The host container, which createEditor clears and then refills with menus, the editor panel
     * or a status label.
     */
    private final JPanel panel;
    private final ELJBean bean;
    /**
     * Passed unchanged to EditorFactory.create whenever the editor is built.
     */
    private final ThunkAction uiFactory;
    /**
     * Also used to build each VersionManagerImpl that getVersionManager returns.
     */
    private final PlatformInfo versionSource;
    /**
     * The current editor bean. It is replaced on every rebuild and set to null by reset, after
     * which methods that read it throw.
     */
    private EditorBean state;

    /**
     * Only stores the collaborators; state stays null until initialise runs.
     */
    public EditLiveFacade(JPanel panel, ELJBean bean, ThunkAction uiFactory, PlatformInfo versionSource) {
        this.panel = panel;
        this.bean = bean;
        this.uiFactory = uiFactory;
        this.versionSource = versionSource;
    }

    /**
     * Must run before any method that reads state. Only a createUi of true builds the editor now;
     * otherwise the content and config are just stored.
     */
    public final void initialise(boolean createUi, String text, String baseText, int width, int height,
                                 Maybe<ConfigSource> config, EditorController controller) {
        state = EditorBean.create(createUi, height, width, controller);
        EditorSupport.configureLogging();
        EditorBean.logEnvironment();
        // Assigned before createEditor runs, so an empty Maybe here makes createEditor fall back
        // to the default XML.
        this.config.config = config;
        if (text != null) {
            // Text holding a body tag in any case is treated as a full document: "<BODY>hi</BODY>"
            // goes to bodyHtml, while "hi" goes to text.
            if (text.toLowerCase().contains("<body")) {
                this.config.bodyHtml = text;
            } else {
                this.config.text = text;
            }
        }
        if (baseText != null) {
            this.config.baseText = baseText;
        }
        // Build failures are only logged, so the caller returns normally with state.ready still
        // false.
        try {
            if (createUi) {
                createEditor();
            }
        } catch (Exception e) {
            log.error("Unable to initialise bean", e);
        }
    }

    @Override
    public final EditorBean getBean() {
        return state;
    }

    /**
     * Instance initialisers run before the constructor body, so this is non-null when initialise
     * or any setter runs. Unlike state, it survives rebuilds.
     */
    private final Config config = new Config();

    @Override
    public final boolean isMenuEmbedded() {
        return config.menuVisible;
    }

    @Override
    public final void setMenuEmbedded(boolean showMenu) {
        // Acting only on a change keeps the menu from being added to the panel twice. The loop
        // runs once for each menu bar the Maybe holds, so when none exists yet only the flag
        // changes, and createEditor reads it later.
        if (this.config.menuVisible != showMenu) {
            this.config.menuVisible = showMenu;
            for (LorvoriaMenuBar menu : state.menuBar) {
                if (this.config.menuVisible) {
                    panel.add(menu, BorderLayout.NORTH);
                } else {
                    panel.remove(menu);
                }
            }
        }
    }

    @Override
    public final JMenuBar getMenuBar() {
        // Null when no menu bar has been built.
        return state.menuBar.orValue(null);
    }

    @Override
    public final boolean isToolBarEmbedded() {
        return this.config.toolbarVisible;
    }

    @Override
    public final void setToolBarEmbedded(boolean showToolbar) {
        // Before the editor is ready only the flag is stored; createEditor applies it.
        if (this.config.toolbarVisible != showToolbar) {
            this.config.toolbarVisible = showToolbar;
            if (state.ready) {
                // Toolbars show only when embedded and not read-only, so turning embedding on in
                // read-only mode leaves them hidden.
                state.document.setToolbarsVisible(this.config.toolbarVisible && !this.config.readOnly);
            }
        }
    }

    @Override
    public final JComponent getToolBar() {
        return state.document.getToolbar();
    }

    @Override
    public final String getBody() {
        return getBody(true);
    }

    @Override
    public final String getBody(boolean strict) {
        // Before the editor is ready the stored text is returned unchanged, and strict has no
        // effect.
        if (state.ready) {
            return EditorTextUtils.getTextContent(state.context, strict);
        } else {
            return config.text;
        }
    }

    @Override
    public final int getCharacterCount() {
        // Returns 0 until the editor is ready, as getWordCount does.
        if (state.ready) {
            Editor editor = getEditorCore();
            return EditorTextUtils.countCharacters(editor.getDocument(), editor.getOperationManager(), true);
        }
        return 0;
    }

    @Override
    public final int getWordCount() {
        if (state.ready) {
            Editor editor = getEditorCore();
            return WordCounter.countWords(editor.getDocument(), editor.getOperationManager());
        }
        return 0;
    }

    @Override
    public final String getCurrentURL() {
        if (state.ready) {
            return EditorTextUtils.getDocumentText(state.context);
        }
        return "";
    }

    @Override
    public final String getConfigurationURL() {
        // Gives the URL's string form only when the source is a URL; a text, file or DOM source,
        // or no source at all, gives "".
        return config.config.flatMap(ConfigSource.AS_URL).mapOr(UrlEncoder.urlToString, "");
    }

    @Override
    public final void setConfigurationURL(URL url) {
        // Replaces whatever kind of source was set before, and reload then rebuilds with it.
        config.config = ConfigSource.fromUrl(url);
        reload();
    }

    @Override
    public final File getConfigurationFile() {
        // Null unless the current source is a file.
        return config.config.flatMap(ConfigSource.AS_FILE).orValue(null);
    }

    @Override
    public final void setConfigurationFile(File file) {
        this.config.config = ConfigSource.fromFile(file);
        reload();
    }

    /**
     * A new config source needs a fresh editor. The current content is captured by saveState
     * before createEditor rebuilds, and only while the old state is still ready. The old editor
     * is cleaned up as by reset, so its plugins' timers stop with it; the fresh one keeps the
     * bean's width and height.
     */
    private void reload() {
        saveState();
        // reset sets state to null, so old keeps the size for the new bean, which is created with
        // a UI and no controller.
        if (state.enabled) {
            EditorBean old = state;
            reset();
            this.state = EditorBean.create(true, old.height, old.width, null);
        }
        // Checks the new bean rather than the old one. Build failures are logged, not thrown.
        if (state.enabled) {
            try {
                createEditor();
            } catch (Exception e) {
                log.error("Unable to initialise bean", e);
            }
        }
    }

    @Override
    public final String getConfigurationText() {
        // An empty string unless the current source is config text.
        return config.config.flatMap(ConfigSource.AS_TEXT).orValue("");
    }

    @Override
    public final void setConfigurationText(String saveUrl) {
        // Unlike reload, there is no try here, so exceptions that escape createEditor reach the
        // caller.
        saveState();
        if (state.enabled) {
            EditorBean old = state;
            reset();
            state = EditorBean.create(true, old.height, old.width, null);
        }
        config.config = ConfigSource.fromString(saveUrl);
        if (state.enabled) {
            createEditor();
        }
    }

    /**
     * Runs before a rebuild, so the live editor's styles and filtered document become the stored
     * baseText and bodyHtml that createEditor reuses. When the editor is not ready, the stored
     * values are kept.
     */
    private void saveState() {
        if (state.ready) {
            config.baseText = getStyles();
            config.bodyHtml = getDocument(true);
        }
    }

    @Override
    public final String getDocument() {
        return getDocument(true);
    }

    @Override
    public final String getDocument(boolean filtered) {
        // Before the editor is ready this returns the stored bodyHtml, which is null after
        // setBody.
        if (state.ready) {
            return EditorTextUtils.getNormalisedText(state.context, filtered);
        } else {
            return config.bodyHtml;
        }
    }

    @Override
    public final void setDocument(String contents) {
        if (state.ready) {
            // contents must not be null. Input without an html or body tag, in any case, is
            // wrapped: "<p>x</p>" is loaded as "<body><p>x</p></body>".
            String lower = contents.toLowerCase();
            getEditorCore().loadTemplate(lower.contains("<html") || lower.contains("<body") ? contents : "<body>" + contents + "</body>");
        } else {
            // Stored trimmed and unwrapped; createEditor uses it as the starting document when it
            // is non-empty.
            config.bodyHtml = contents.trim();
        }
    }

    @Override
    public final void setBody(String text) {
        if (state.ready) {
            getEditorCore().replaceText(text, null, true);
        } else {
            // text must not be null. Clearing bodyHtml makes createEditor fall through to the body
            // text when it picks content, and the build is attempted here even if initialise ran
            // without a UI.
            config.text = text.trim();
            config.bodyHtml = null;
            createEditor();
        }
    }

    @Override
    public final String getHyperlinkAtCursor() {
        if (state.ready) {
            EditLivePane pane = getEditorPaneImpl();
            // Takes the character element at the selection start and reads its anchor attribute,
            // which holds the link's own attributes.
            Object link = pane.getLorvoriaDocument().getCharacterElement(pane.getSelectionStart()).getAttributes().getAttribute(HTML.Tag.A);
            // Returns the href only when the anchor value is an attribute set that defines one. A
            // position outside any link, or an anchor without href, gives "".
            return link instanceof AttributeSet && ((AttributeSet) link).isDefined(HTML.Attribute.HREF) ? ((AttributeSet) link).getAttribute(HTML.Attribute.HREF).toString() : "";
        }
        return "";
    }

    @Override
    public final String getSelectedText() {
        if (state.ready) {
            return EditorTextUtils.getEditorText(state.context);
        }
        return "";
    }

    @Override
    public final String getWordAtCursor() {
        if (state.ready) {
            return EditorTextUtils.getSelectedWord(state.context);
        }
        return "";
    }

    /** Lays the editor out again (ELJBean.init). */
    @Override
    public final void refreshView() {
        if (state.ready) {
            Editor editor = state.context.getEditor();
            editor.getRenderer().invalidate();
            editor.refreshView();
        }
    }

    /**
     * Clears the undo history (ELJBean.clearUndos).
     */
    @Override
    public final void clearUndos() {
        // The undo manager is reset even before the editor is ready. Only a ready editor's state
        // is restored into it, and its state is broadcast in both cases.
        state.context.getUndoManager().reset();
        if (state.ready) {
            state.context.getUndoManager().restoreFrom(getEditorCore());
        }
        state.context.getUndoManager().broadcastState();
    }

    private void createEditor() {
        // Does nothing when the bean is disabled, leaving the panel as it was.
        if (state.enabled) {
            final EditLiveFacade editor = this;
            // Emptying the panel first keeps a rebuild from stacking old menus, the old editor or
            // status labels beside the new ones.
            editor.panel.removeAll();
            editor.panel.setLayout(new BorderLayout());
            // The preferred size comes from the bean's width and height, which reload and the
            // config setters carry over from the old bean.
            editor.panel.setPreferredSize(new Dimension(editor.state.width, editor.state.height));
            URL baseUrl = null;
            try {
                //use reflection to look up the Java Web Start code base if available..
                Method smLookup = ClassLoaders.getMethod("javax.jnlp.ServiceManager", "lookup", String.class);
                Method gbu = ClassLoaders.getMethod("javax.jnlp.BasicService", "getCodeBase");
                Object bs = smLookup.invoke(null, "javax.jnlp.BasicService");
                baseUrl = (URL) gbu.invoke(bs);
            } catch (Exception | NoClassDefFoundError e) {
                log.debug("WebStart not in use.");
            } catch (Throwable e) {
                ExceptionUtil.rethrowFatal(e);
                log.debug("Failed to determine base URL.", e);
            }
            EditorController context = editor.state.context;
            try {
                // The plugin manager gets the code base, which may still be null, before the
                // fallback below. It also becomes the controller's config applier.
                PluginManager setup = PluginManager.newInstance(baseUrl, new CachedHttpManager(),
                        editor.bean);
                context.setConfigApplier(setup);
                if (baseUrl == null) {
                    // Without a code base, the current working directory's URL serves as the base
                    // for the config.
                    baseUrl = (new File("")).toURI().toURL();
                }
                log.debug ("Configuring with base URL: " + baseUrl);
                // An empty source is replaced by the default XML source and stored back, so the
                // config getters afterwards report what was applied.
                this.config.config = this.config.config.orElseMaybe(defaultConfig);
                // fold hands a present source to a ConfigCallback built from the controller, the
                // base URL and the default parameters, which loads it according to its kind.
                this.config.config.fold(new ConfigCallback(context, baseUrl, ParametersFactory.getDefault()), EditorSupport.errorAction);
                // Runs only after the config has been handed to the controller.
                setup.loadAction.run();
            } catch (Exception e) {
                log.error("Unable to initialise bean", e);
                editor.showMessage();
                return;
            }

            // Content is built only for a licensed, initialised controller; otherwise the status
            // label is shown instead.
            if (!context.isUnlicensed() && context.isInitialised()) {
                final String contents;
                // While state is not ready, these getters read the stored config. A non-empty
                // bodyHtml wins, then non-empty body text; with both empty the editor starts from
                // "<html><body></body></html>".
                if (editor.getDocument(true) != null && !editor.getDocument(true).isEmpty()) {
                    contents = editor.getDocument(true);
                } else if (editor.getBody(true).isEmpty()) {
                    contents = "<html><body></body></html>";
                } else {
                    contents = editor.getBody(true);
                }
                log.debug("Initialising editor and content");

                // The stored baseText and read-only flag are passed in here, so values set before
                // the build take effect.
                EditorPanel bp = EditorFactory.create(contents, editor.config.baseText, context, false, editor.config.readOnly,
                                                      false, editor.uiFactory, editor.versionSource,
                                                      context.eventBroadcaster, context.getConfig());
                editor.state.document = bp;
                if (bp.getLoadError() == null) {
                    log.debug("Initialising Menu Bar");
                    // Menu bars are added only while menuVisible is set; setMenuEmbedded adds or
                    // removes them later.
                    editor.state.menuBar = bp.getMenuBars();
                    for (LorvoriaMenuBar menu : editor.state.menuBar) {
                        if (this.config.menuVisible) {
                            this.panel.add(menu, BorderLayout.NORTH);
                        }
                    }
                    // Hidden toolbars are applied after creation, while the read-only state came
                    // in through the factory.
                    if (!this.config.toolbarVisible) {
                        bp.setToolbarsVisible(false);
                    }
                    this.panel.repaint();
                    this.panel.add(bp, BorderLayout.CENTER);
                    // ready is set before spelling and the accessibility report start and before
                    // LOADING_COMPLETE is broadcast, so listeners see a finished facade.
                    editor.state.ready = true;
                    SpellingSupport.start(editor.bean, context);
                    AccessibilityReport.register(editor.bean);
                    context.eventBroadcaster.broadcastSimpleEvent(TextEvent.LOADING_COMPLETE);
                } else {
                    editor.showMessage();
                    context.eventBroadcaster.broadcastSimpleEvent(TextEvent.LOADING_FAILED);
                }
            } else {
                editor.showMessage();
            }
            // Revalidating after the children change makes the panel lay out and paint its new
            // content.
            editor.panel.revalidate();
            editor.panel.validate();
            editor.panel.repaint();
        }
    }

    private Editor getEditorCore() {
        return state.context.getEditor();
    }

    /**
     * Falls back to a default message when the controller's status line is empty.
     */
    private void showMessage() {
        String status = state.context.getStatusLine();
        if (status.isEmpty()) {
            status = Messages.get(19);
        }
        this.panel.add(ComponentFactory.newLabel(status));
    }

    /**
     * Reads the file line by line and ends every line with a newline, so "a\r\nb" becomes
     * "a\nb\n". On any failure it shows a dialog and returns "" instead of throwing.
     */
    static String readFileText(File file) {
        try {
            StringBuilder buffer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String next = reader.readLine();
                while (next != null) {
                    buffer.append(next).append('\n');
                    next = reader.readLine();
                }
            } finally {
                // The reader is closed even when reading fails.
                reader.close();
            }
            return buffer.toString();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, Messages.format(
                    312, new String[] {"3", file.getName()}));
        }
        return "";
    }

    @Override
    public final void setBaseURL(String documentBase) {
        // Keeps the controller's current code base and changes only the document base.
        state.context.setBaseUrl(documentBase, state.context.getCodeBase());
    }

    @Override
    public final void setCookie(String cookieName, URL url) {
        state.context.setCookie(cookieName, url);
    }

    @Override
    public final String getCookie() {
        return state.context.getCookie();
    }

    @Override
    public final String getCustomTagContent(String id) {
        // Null when no custom tag has this id.
        return state.context.getEntryTable().getCustomTags().get(id);
    }

    @Override
    public final void setCustomTagContent(String id, String value) {
        Map<String, String> statusLines = state.context.getEntryTable().getCustomTags();
        // Only existing ids can be updated; an unknown id throws and adds nothing.
        if (statusLines.containsKey(id)) {
            statusLines.put(id, value);
        } else {
            throw new IllegalArgumentException("Invalid custom tag ID. Custom tag does not exist");
        }
    }

    @Override
    public final void setOutputCharacterSet(String characterSet) {
        // Charset.forName throws for an illegal or unsupported name, leaving the explicit charset
        // unchanged.
        state.context.setExplicitCharset(java.nio.charset.Charset.forName(characterSet));
    }

    @Override
    public final String getOutputCharacterSet() {
        return state.context.getEffectiveCharset().name();
    }

    @Override
    public final void setStyles(String templateContent) {
        // Stored first so that later rebuilds reuse it.
        this.config.baseText = templateContent;
        // A ready editor loads the template in place. An enabled bean that is not ready is
        // replaced by a fresh one of the same size and rebuilt, so these styles reach
        // EditorFactory.create.
        if (state.ready) {
            getEditorCore().loadTemplate(templateContent);
        } else if (state.enabled) {
            this.state = EditorBean.create(true, state.height, state.width, null);
            this.config.baseText = templateContent;
            createEditor();
        }
    }

    @Override
    public final String getStyles() {
        if (state.ready) {
            // Read from the style reader while ready; before that, the stored baseText is
            // returned.
            return state.styleReader.getStyles();
        } else {
            return config.baseText;
        }
    }

    @Override
    public final boolean isDirty() {
        return state.context.isEditorModified();
    }

    @Override
    public final void setDirty(boolean makeDirty) {
        state.context.setEditorModified(makeDirty);
    }

    @Override
    public final synchronized LorvoriaEditorPane getEditorPane() {
        log.debug("Editor Pane retrieved. Untracked modifications may be made which will cause problems with track changes.");
        return getEditorPaneImpl();
    }

    private EditLivePane getEditorPaneImpl() {
        Editor editor = getEditorCore();
        // Null until the controller has an editor.
        if (editor == null) {
            return null;
        }
        return editor.getPane();
    }

    @Override
    public final synchronized JTextComponent getTextComponent() {
        return getEditorCore().getTextArea();
    }

    @Override
    public final Document getConfigurationDOM() {
        // Null unless the current source is a DOM document.
        return config.config.flatMap(ConfigSource.AS_DOCUMENT).orValue(null);
    }

    @Override
    public final void setConfigurationDOM(Document doc) {
        // Same rebuild order as setConfigurationText: save the content, reset and recreate the
        // bean, then set the new source and build.
        saveState();
        if (this.state.enabled) {
            EditorBean old = this.state;
            reset();
            this.state = EditorBean.create(true, old.height, old.width, null);
        }
        this.config.config = ConfigSource.fromDocument(doc);
        if (this.state.enabled) {
            createEditor();
        }
    }

    @Override
    public final void setCookie(String value) {
        state.context.setCookie(value);
    }

    /** Uploads the document's local images (ELJBean.uploadLocalImages), as event 82/12 does. */
    @Override
    public final void uploadLocalImages() {
        state.context.eventBroadcaster.broadcastRefresh();
    }

    @Override
    public final boolean isReadOnly() {
        return state.context.isUnlicensed();
    }

    @Override
    public final void addImageDialogComponent(Class<? extends ImageDialogComponent> imageDialog, Object[] args) {
        state.context.addImageDialog(imageDialog, args);
    }

    @Override
    public final void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> linkDialog, Object[] args) {
        state.context.putHyperlinkDialog(linkDialog, args);
    }

    @Override
    public final String getBaseURL() {
        // Null when no base URL is set; otherwise its external string form.
        return state.context.getBaseUrl() == null ? null : state.context.getBaseUrl().toExternalForm();
    }

    @Override
    public final void setUsername(String username) {
        state.context.setUsername(username);
    }

    @Override
    public final void setRequestCallback(HTTPRequestCallback requestCallback) {
        state.context.setRequestCallback(requestCallback);
    }

    @Override
    public final void setUrlCallback(HTTPUrlCallback urlCallback) {
        // Set through a static method of CachedHttpManager rather than through state, so it never
        // reads state.
        CachedHttpManager.setUrlCallback(urlCallback);
    }

    @Override
    public final HTTPUrlCallback getUrlCallback() {
        return CachedHttpManager.getUrlCallback();
    }

    @Override
    public final void setSourceFilter(SourceFilter filterInterface) {
        state.context.setSourceFilter(filterInterface);
    }

    @Override
    public final SourceFilter getSourceFilter() {
        return state.context.getSourceFilter();
    }

    @Override
    public final boolean isInitFinished() {
        // Set to true only by createEditor, after a load without error.
        return state.ready;
    }

    @Override
    public final OperationManager getOperationManager() {
        Editor editor = getEditorCore();
        if (editor == null) {
            return null;
        }
        return editor.getOperationManager();
    }

    @Override
    public final DocumentModifier getDocumentModifier() {
        Editor editor = getEditorCore();
        if (editor == null) {
            return null;
        }
        return editor.getDocumentModifier();
    }

    @Override
    public final void setReadOnly(boolean readOnly) {
        // Stored first so that a later build passes it to EditorFactory.create.
        config.readOnly = readOnly;
        if (state.ready) {
            // Toolbars that are not embedded stay out of the panel.
            if (this.config.toolbarVisible) {
                state.document.setReadOnly(readOnly);
            } else {
                // Without embedded toolbars, only the editable flags of the rich and source panes
                // change.
                state.document.getEditor().getPane().setEditable(!readOnly);
                state.document.getEditor().getSourcePane().setEditable(!readOnly);
            }
        }
    }

    @Override
    public final boolean getReadOnly() {
        return config.readOnly;
    }

    @Override
    public final void addPasteFilter(PasteFilter pf) {
        state.context.addPasteFilter(pf);
    }

    @Override
    public final PasteFilter[] getPasteFilters() {
        return state.context.getPasteFilters();
    }

    @Override
    public final void insertHTMLAtCursor(String html) {
        state.context.insertHtmlAtCursor(html);
    }

    @Override
    public final JScrollPane getScrollPane() {
        Editor editor = getEditorCore();
        if (editor == null) {
            return null;
        }
        return editor.getScrollPane();
    }

    @Override
    public final void setCurrentFile(File newDataDir) {
        state.context.setWorkingDir(newDataDir.toString());
    }

    @Override
    public final File getCurrentFile() {
        String dataDir = state.context.getDataDir();
        if (dataDir == null) {
            return null;
        }
        return new File(dataDir);
    }

    @Override
    public final String getLoadTimeErrorMessage() {
        return state.context.getStatusLine();
    }

    @Override
    public final boolean validate(boolean validly) {
        // Throws until createEditor has finished a load without error.
        if (!state.ready) {
            throw new IllegalStateException("ELJBean was not ready for the license call.");
        }
        return LicenseChecks.isLicensed(state.context.getLicence(), validly);
    }

    @Override
    public final void setFileUploader(FileUploader uploader) {
        state.context.setFileUploader(uploader);
    }

    @Override
    public final ConfigItem getConfig() {
        // Null when the controller holds no settings; otherwise their root item.
        ConfigSettings settings = state.context.getConfig();
        if (settings == null) {
            return null;
        }
        return settings.getRootItem();
    }

    @Override
    public final void setSpeller(SpellerLoader loader) {
        // A null loader is ignored with a debug message rather than clearing the speller.
        if (loader == null) {
            log.debug("Not setting spellerloader - specified loader was null");
            return;
        }
        state.context.getEditor().setSpeller(loader);
    }

    @Override
    public final EditorMode getEditorMode() {
        return state.context.getEditor().getEditorMode();
    }

    @Override
    public final CustomTagController getCustomTagController() {
        return state.context.getEntryTable();
    }

    @Override
    public final ActionController getActionController() {
        return state.context.getActionController();
    }

    @Override
    public final void addPanel(JPanel pane) {
        // Uses state.document, so it needs a bean that has been built.
        state.document.addPanel(pane);
    }

    @Override
    public final void removePanel(JPanel pane) {
        state.document.removePanel(pane);
    }

    /**
     * Cleans up (ELJBean.cleanup): broadcasts event 6 before dropping the state. Afterwards most
     * methods throw a NullPointerException, because they dereference state.
     */
    @Override
    public final void reset() {
        if (this.state != null) {
            this.state.context.eventBroadcaster.broadcastSimpleEvent(TextEvent.CLEAN_UP);
        }
        this.state = null;
    }

    /**
     * Returns a table manager
     * @return A <code>TableManager</code> object
     */
    @Override
    public final TableManager getTableManager() {
        // Builds a new manager on every call, from a fresh view manager and the current document
        // modifier.
        return new EditLiveTableManager(getViewManager(), getDocumentModifier());
    }

    @Override
    public final DocumentManager getDocumentManager() {
        return createDocumentManager(true);
    }

    /**
     * Each call registers the new manager as a property-change listener on the pane, so repeated
     * calls add more listeners. It needs a built editor, because the pane is dereferenced.
     */
    public final DocumentManager createDocumentManager(boolean init) {
        EditLivePane pane = getEditorPaneImpl();
        HtmlDocumentManager manager = new HtmlDocumentManager(
                pane.getLorvoriaDocument(), state.context, getTableManager(), state.styleReader, init);
        pane.addPropertyChangeListener(manager);
        return manager;
    }

    @Override
    public final CacheManager getCacheManager() {
        // A new cache manager is made on every call.
        return new ImageCacheManager();
    }

    @Override
    public final SelectionManager getSelectionManager() {
        EditLivePane pane = getEditorPaneImpl();
        return new EditorSelectionManager(pane.getLorvoriaCaret());
    }

    @Override
    public final StyleManager getStyleManager() {
        // Fails with the given message when there is no editor, or when any step on the way to the
        // document yields nothing.
        return Maybe.ofNullable(getEditorCore()).map(Editor.EDITOR_PANE).map(EditLivePane.documentGetter)
                .map(EditLiveStyleManager.factory())
                .orFail("Style Manager not available at this time");
    }

    @Override
    public final ViewManager getViewManager() {
        return new EditorViewManager(getEditorPaneImpl());
    }

    @Override
    public final VersionManager getVersionManager() {
        return new VersionManagerImpl(versionSource);
    }

    @Override
    public final EditorEventBroadcaster getEventBroadcaster() {
        return state.context.eventBroadcaster;
    }

    @Override
    public final void setLocale(Locale locale) {
        // The language can be set only before the editor is ready; after that this throws.
        if (state.ready) {
            throw new UnsupportedOperationException("Changing the language at runtime is not supported");
        } else {
            EditorSupport.setLanguage(locale.toString());
        }
    }

    @Override
    public final void addPreProcessor(PreProcessor preProcessor) {
        this.state.context.addPreProcessor(preProcessor);
    }

    @Override
    public final HttpManagerFactory getHttpManagerFactory() {
        return new HttpManagerFactoryImpl(this.state.context);
    }

    @Override
    public final ToolbarFactory getToolbarFactory() {
        EditorController context = this.state.context;
        // Whether toolbars appear inline on the main bar comes from the loaded config, so the
        // config must be present.
        boolean showInline = context.getConfig().isInlineToolbarsOnMain();
        return new ToolbarFactoryImpl(this.bean, showInline, RuntimePlatform.platform);
    }

    @Override
    public final ImageManager getImageManager() {
        EditLivePane pane = getEditorPaneImpl();
        return new TextPaneImageManager(pane);
    }

    @Override
    public final EditorActions getEditorActions() {
        EditLivePane pane = getEditorPaneImpl();
        return new TextEditorActions(pane);
    }

    @Override
    public final void setMinCrashTimeout(int timeout) {
        state.context.setMinCrashTimeout(timeout);
    }

    public static final class Config {

        /**
         * These fields hold the values used before and between builds. text, baseText and bodyHtml
         * start empty, though setBody later sets bodyHtml to null.
         */
        public String text = "";
        public String baseText = "";
        public String bodyHtml = "";
        public boolean menuVisible = true;
        public boolean toolbarVisible = true;
        public boolean readOnly = false;
        /**
         * Empty until a source is set; createEditor replaces an empty source with the default XML.
         */
        public Maybe<ConfigSource> config = Maybe.empty();

        @SuppressWarnings("WeakerAccess")
        public static String loadDefaultXml() throws IOException {
            // The resource name is relative, so it is looked up in this class's package.
            InputStream in = EditLiveFacade.class.getResourceAsStream("standard.xml");
            try {
                return new StringConverter(false).convert(in);
            } finally {
                // The stream is closed whether or not the conversion succeeds.
                in.close();
            }
        }
    }
}
