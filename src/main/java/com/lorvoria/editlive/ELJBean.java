package com.lorvoria.editlive;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.common.CrashListener;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewClickListener;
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
import com.lorvoria.editlive.java2.config.ConfigSource;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.registry.Registry;
import com.lorvoria.version.VersionManager;

import app.editor.CrashNotifier;
import app.editor.EditLiveFacade;
import app.editor.EditorApi;
import app.editor.EditorBean;
import app.editor.EditorFocusPolicy;
import app.editor.EditorSupport;
import app.editor.Maybe;
import app.editor.HandlerList;
import app.editor.SynchronizedValue;
import app.editor.JsFunctionInvoker;
import app.editor.ThreadedJsCallHandler;
import app.editor.Thunk;
import app.editor.ThunkAction;
import app.editor.TrialRegistry;
import app.editor.Unit;
import app.editor.Wrappers;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;

/**
 * The main EditLive! bean.
 */
public class ELJBean extends JPanel {
    /**
     * Shared by every bean instance; used to report class-lookup failures when custom views and
     * dialog components are registered by name.
     */
    private static final Log log = LogFactory.getLog(ELJBean.class);

    public static String getVersion() {
        return EditorSupport.getBuildInfo();
    }

    public static Locale getGlobalLocale() {
        return EditorSupport.getLocale();
    }

    public static void setGlobalLocale(String locale) {
        EditorSupport.setLanguage(locale);
    }

    public static void setSettingsDirectory(File dir) {
        EditorSupport.setSettingsDir(dir);
    }

    public static void enableDebugLogging() {
        EditorSupport.enableHttpLogging();
    }

    /**
     * Crash listeners added via addCrashListener. Its entries are bound into the editor proxy
     * built by EditorThunk, so this field must be declared, and so initialised, before
     * editorBridge.
     */
    final HandlerList<CrashListener, Unit> crashListeners = HandlerList.create(CrashNotifier.crashConsumer);
    /**
     * Holds the editor API in use. The constructor publishes the facade here, and
     * EditorStartupTask later swaps in a ClosedEditor, so callers must always read through
     * getEditor() rather than caching the result.
     */
    final SynchronizedValue<EditorApi> editorHolder = SynchronizedValue.create();
    /**
     * Runs as a field initialiser, after crashListeners and editorHolder and before any
     * constructor body. EditorThunk receives a bean that is not yet fully constructed and reads
     * crashListeners from it straight away.
     */
    private final ThunkAction editorBridge = new EditorThunk(this).get();

    static {
        // Runs once per class load, before any bean is built, so antialiasing applies to every
        // instance.
        EditorSupport.enableAntialiasing();
    }

    /**
     * Public default: menu bar shown, 800x600, no configuration source, no controller.
     */
    public ELJBean() {
        this(true);
    }

    /**
     * Used by AppletEditLiveBean. It hides the menu bar and passes the applet's controller
     * through, with no configuration source.
     */
    ELJBean(EditorController editorController) {
        this(false, null, null, 800, 600, Maybe.<ConfigSource>empty(), editorController);
    }

    public ELJBean(boolean menubarEnabled) {
        this(menubarEnabled, null, null, 800, 600, Maybe.<ConfigSource>empty(), null);
    }

    /**
     * The URL, string, file and DOM overloads differ only in how the ConfigSource is built. A null
     * menu flag is not possible; the overloads without it default to showing the menu.
     */
    public ELJBean(String toolbarUrl, String configUrl, int initialWidth, int initialHeight, URL serverUrl) {
        this(true, toolbarUrl, configUrl, initialWidth, initialHeight, ConfigSource.fromUrl(serverUrl), null);
    }

    public ELJBean(String toolbarUrl, String configUrl, int initialWidth, int initialHeight, URL serverUrl, boolean showMenu) {
        this(showMenu, toolbarUrl, configUrl, initialWidth, initialHeight, ConfigSource.fromUrl(serverUrl), null);
    }
    
    public ELJBean(String toolbarUrl, String configUrl, int initialWidth, int initialHeight, String idd) {
        this(true, toolbarUrl, configUrl, initialWidth, initialHeight, ConfigSource.fromString(idd), null);
    }
    
    public ELJBean(String toolbarUrl, String configUrl, int initialWidth, int initialHeight, String idd, boolean showMenu) {
        this(showMenu, toolbarUrl, configUrl, initialWidth, initialHeight, ConfigSource.fromString(idd), null);
    }

    public ELJBean(String toolbarUrl, String configUrl, int initialWidth, int initialHeight, File configFile) {
        this(true, toolbarUrl, configUrl, initialWidth, initialHeight, ConfigSource.fromFile(configFile), null);
    }

    public ELJBean(String toolbarUrl, String configUrl, int initialWidth, int initialHeight, File configFile, boolean showMenu) {
        this(showMenu, toolbarUrl, configUrl, initialWidth, initialHeight, ConfigSource.fromFile(configFile), null);
    }

    public ELJBean(String toolbarUrl, String configUrl, int initialWidth, int initialHeight, Document configDOM, boolean showMenu) {
        this(showMenu, toolbarUrl, configUrl, initialWidth, initialHeight, ConfigSource.fromDocument(configDOM), null);
    }
    
    /**
     * The facade is published to editorHolder before initialise runs, so anything reached during
     * initialisation that calls getEditor() already sees it.
     */
    private ELJBean(boolean showMenu, String toolbarUrl, String configUrl, int initialWidth, int initialHeight, Maybe<ConfigSource> config, EditorController editorController) {
        final EditLiveFacade ui = new EditLiveFacade(this, this, editorBridge, RuntimePlatform.platform);
        editorHolder.set(ui);
        ui.initialise(editorController == null, toolbarUrl, configUrl, initialWidth, initialHeight, config, editorController);
        ui.setMenuEmbedded(showMenu);
    }

    /**
     * Can return a ClosedEditor once the startup task has run, not only the facade.
     */
    final EditorApi getEditor() {
        return editorHolder.get();
    }

    /**
     * Mutable editor state; AppletEditLiveBean writes its fields directly in configure.
     */
    final EditorBean getEditorState() {
        return getEditor().getBean();
    }

    /**
     * @return True if the editor menu bar should be shown.
     */
    public boolean isMenuEmbedded() {
        return getEditor().isMenuEmbedded();
    }


    /**
     * When this property is true, the editor menu bar will be represented by the
     * EditLive! bean itself, rather than in the containing frame.
     *
     * @param embedMenuBar <code>true</code> if the menu bar should be embedded in the editor, or <code>false</code>
     *                     if it should be displayed in the containing frame.
     */
    public void setMenuEmbedded(boolean embedMenuBar) {
        getEditor().setMenuEmbedded(embedMenuBar);
    }


    /**
     * Returns the menu bar used by the editor.
     *
     * @return a menu bar that may be embedded in application frame.
     */
    public JMenuBar getMenuBar() {
        return getEditor().getMenuBar();
    }

    /**
     * <p>
     * Indicates whether the tool bar is embedded in the EditLive! bean.
     * </p>
     * @return <code>true</code> if the toolbar is embedded.
     */
    public boolean isToolBarEmbedded() {
        return getEditor().isToolBarEmbedded();
    }

    /**
     * <p>
     * This property forces EditLive!'s toolbar to be embedded in the EditLive! bean. If not embedded,
     * the toolbar returned by calling {@link #getToolBar()} must be placed by the application.
     * </p>
     *
     * @param embedToolBar <code>true</code> if the toolbar is to be embedded in the EditLive! bean;
     *                     <code>false</code> otherwise.
     */
    public void setToolBarEmbedded(boolean embedToolBar) {
        getEditor().setToolBarEmbedded(embedToolBar);
    }

    /**
     * Returns the toolbar used by the editor.
     *
     * @return a JComponent containing the toolbar used by the editor
     */
    public JComponent getToolBar() {
        return getEditor().getToolBar();
    }

    public String getBody() {
        return getEditor().getBody();
    }

    public String getBody(boolean asEditXML) {
        return getEditor().getBody(asEditXML);
    }

    public void setBody(String body) {
        getEditor().setBody(body);
    }

    /**
     * @return the total number of characters in the document.
     */
    public int getCharacterCount() {
        return getEditor().getCharacterCount();
    }

    /**
     * @return the total number of words in the document.
     */
    public int getWordCount() {
        return getEditor().getWordCount();
    }

    /**
     * Returns the current URL (e.g. file or http) that the editor is loading, if it is loading one.
     *
     * @return the current file the editor is loading or null if it is not loading a file
     */
    public String getCurrentURL() {
        return getEditor().getCurrentURL();
    }

    /**
     * Returns the URL set by setConfigurationURL.
     *
     * @return the current URL set by setConfigurationURL
     */
    public String getConfigurationURL() {
        return getEditor().getConfigurationURL();
    }

    /**
     * Loads the configuration for the EditLive! bean from the specified URL.
     *
     * @param urlString the new configuration URL
     */
    public void setConfigurationURL(String urlString) {
        // A malformed string is rethrown unchecked, with the MalformedURLException as its cause.
        // Overriding only this overload does not block the URL overload below.
        try {
            setConfigurationURL(new URL(urlString));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the configuration for the EditLive! bean from the specified URL.
     *
     * @param url the new configuration URL
     */
    public void setConfigurationURL(URL url) {
        getEditor().setConfigurationURL(url);
    }

    /**
     * @return the configuration file set by setConfigurationFile()
     */
    public File getConfigurationFile() {
        return getEditor().getConfigurationFile();
    }

    /**
     * @param iddFile the new configuration file
     */
    public void setConfigurationFile(File iddFile) {
        getEditor().setConfigurationFile(iddFile);
    }

    /**
     * @return the configuration string set by setConfigurationText
     */
    public String getConfigurationText() {
        return getEditor().getConfigurationText();
    }

    /**
     * @param configurationString the new configuration data.
     */
    public void setConfigurationText(String configurationString) {
        getEditor().setConfigurationText(configurationString);
    }

    public String getDocument() {
        return getEditor().getDocument();
    }

    /**
     * Returns the current document, in XML or HTML.
     *
     * @param outputXML true for XML, false for HTML
     * @return the contents of the document
     */
    public String getDocument(boolean outputXML) {
        return getEditor().getDocument(outputXML);
    }

    /**
     * @param document the document to set
     */
    public void setDocument(String document) {
        getEditor().setDocument(document);
    }

    /**
     * @return the URL that the link under the cursor points to
     */
    public String getHyperlinkAtCursor() {
        return getEditor().getHyperlinkAtCursor();
    }

    /**
     * Return the selected text.
     */
    public String getSelectedText() {
        return getEditor().getSelectedText();
    }

    /**
     * Returns the word closest to the cursor position or null if the cursor is not in a word.
     *
     * @return the word under the cursor
     */
    public String getWordAtCursor() {
        return getEditor().getWordAtCursor();
    }

    public void clearUndos() {
        getEditor().clearUndos();
    }


    /**
     * Initializes the editor and installs its focus traversal policy on this bean.
     */
    public void init() {
        // Saves through the editor first. Then it installs a focus policy built from the current
        // editor context and makes this bean provide focus traversal for its children.
        log.debug("Initializing ELJBean");
        getEditor().refreshView();
        final EditorBean editorState = getEditor().getBean();
        setFocusTraversalPolicy(new EditorFocusPolicy(editorState.context));
        setFocusTraversalPolicyProvider(true);
    }

    /**
     * @param cookieName The name of the cookie to send.
     */
    public void setCookie(String cookieName) {
        getEditor().setCookie(cookieName);
    }

    /**
     * @param cookieName The name of the cookie to send.
     * @param url a URL to send the cookie to
     */
    public void setCookie(String cookieName, URL url) {
        getEditor().setCookie(cookieName, url);
    }

    public String getCookie() {
        return getEditor().getCookie();
    }

    public String getCustomTagContent(String customTagName) {
        return getEditor().getCustomTagContent(customTagName);
    }

    /**
     * <p>Sets the content for a particular CustomTag defined in this editor.</p>
     *
     * @param customTagName the tagName of the custom tag whose content is to be set.
     * @param customTagContent the content to set the CustomTag's content to.
     */
    public void setCustomTagContent(String customTagName, String customTagContent) {
        getEditor().setCustomTagContent(customTagName, customTagContent);
    }

    public void setOutputCharacterSet(String characterSet) {
        getEditor().setOutputCharacterSet(characterSet);
    }

    public String getOutputCharacterSet() {
        return getEditor().getOutputCharacterSet();
    }

    public void setWidth(int width) {
        // Keeps the current height. This calls setSize, not setPreferredSize, so a layout manager
        // may later override it.
        setSize(new Dimension(width, getHeight()));
    }


    /**
     * Set the height component of the applet or component.
     *
     * @param height the new height
     */
    public void setHeight(int height) {
        // Keeps the current width, mirroring setWidth.
        setSize(new Dimension(getWidth(), height));
    }

    /**
     * Reset all the component styles.
     *
     * @param styleSheet The style sheet that is used to style the document
     */
    public void setStyles(String styleSheet) {
        getEditor().setStyles(styleSheet);
    }

    /**
     * @return the style sheet that is used by this component.
     */
    public String getStyles() {
        return getEditor().getStyles();
    }

    /**
     * Is the component dirty?
     *
     * @return the current modified status of the component
     */
    public boolean isDirty() {
        return getEditor().isDirty();
    }

    /**
     * Set the modified status of the component
     *
     * @param isModified - true or false
     */
    public void setDirty(boolean isModified) {
        getEditor().setDirty(isModified);
    }

    /**
     * @return the HTMLPane used by the ELJBean.
     */
    public synchronized JTextPane getHTMLPane() {
        // Returns the same object as getEditorPane, typed as its JTextPane supertype. Both lock on
        // this bean.
        return getEditorPane();
    }

    /**
     * @return the editorPane used by the ELJBean.
     */
    public synchronized LorvoriaEditorPane getEditorPane() {
        return getEditor().getEditorPane();
    }

    /**
     * @return the text pane used by the ELJBean.
     */
    public synchronized JTextComponent getTextPane() {
        return getEditor().getTextComponent();
    }


    /**
     * Allows clients to plug-in new custom tag implementations, and renderers.
     *
     * @param tagName The name of the tag.
     * @param selectedIcon The selected icon.
     * @param selectedText Selected text.
     * @param click The element click listener.
     */
    public void registerCustomBlockTag(String tagName, Icon icon, String text, Icon selectedIcon, String selectedText, ViewClickListener click) {
        getCustomTagController().registerCustomBlockTag(tagName, icon, text, selectedIcon, selectedText, click);
    }

    /**
     * Allows clients to plug-in new custom tag implementations, and renderers.
     *
     * @param tagName The name of the tag
     * @param selectedIcon The selected icon
     * @param selectedText Selected text
     * @param click The element click listener
     */
    public void registerCustomInlineTag(String tagName, Icon icon, String text, Icon selectedIcon, String selectedText, ViewClickListener click) {
        getCustomTagController().registerCustomInlineTag(tagName, icon, text, selectedIcon, selectedText, click);
    }

    /**
     * Allows clients to plug-in new custom tag implementations, and renderers.
     *
     * @param tagName The name of the tag
     * @param click The element click listener
     */
    public void registerCustomEmptyTag(String tagName, Icon icon, String text, ViewClickListener click) {
        getCustomTagController().registerCustomEmptyTag(tagName, icon, text, click);
    }

    /**
     * Registers a custom block view.
     *
     * @param tagName The name of the tag
     * @param viewClassName The fully qualified name of the view class
     */
    public void registerCustomBlockView(String tagName, String viewClassName, Object localName) {
        // A class that cannot be found is only logged. The caller gets no exception, and the tag
        // is left without the view. The same holds for the inline, empty and collapsed variants.
        try {
            registerCustomBlockView(tagName, Class.forName(viewClassName), localName);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     * Registers a custom block view.
     *
     * @param tagName The name of the tag
     * @param viewClass The class of the view
     */
    public void registerCustomBlockView(String tagName, Class<?> viewClass, Object localName) {
        getCustomTagController().registerCustomBlockView(tagName, viewClass, localName);
    }

    /**
     * Registers a custom inline view.
     *
     * @param tagName The name of the tag
     * @param viewClassName The fully qualified name of the view class
     */
    public void registerCustomInlineView(String tagName, String viewClassName, Object localName) {
        try {
            registerCustomInlineView(tagName, Class.forName(viewClassName), localName);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     * Registers a custom inline view.
     *
     * @param tagName The name of the tag
     * @param viewClass The class of the view
     */
    public void registerCustomInlineView(String tagName, Class<?> viewClass, Object localName) {
        getCustomTagController().registerCustomInlineView(tagName, viewClass, localName);
    }

    /**
     * Registers a custom empty view.
     *
     * @param tagName The name of the tag
     * @param viewClassName The fully qualified name of the view class
     */
    public void registerCustomEmptyView(String tagName, String viewClassName, Object localName) {
        try {
            registerCustomEmptyView(tagName, Class.forName(viewClassName), localName);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     * Registers a custom empty view.
     *
     * @param tagName The name of the tag
     * @param viewClass The class of the view
     */
    public void registerCustomEmptyView(String tagName, Class<?> viewClass, Object localName) {
        getCustomTagController().registerCustomEmptyView(tagName, viewClass, localName);
    }

    /**
     * Registers a custom collapsed view.
     *
     * @param tagName The name of the tag
     * @param viewClassName The fully qualified name of the view class
     */
    public void registerCustomCollapsedView(String tagName, String viewClassName, Object localName) {
        try {
            registerCustomCollapsedView(tagName, Class.forName(viewClassName), localName);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     * Registers a custom collapsed view.
     *
     * @param tagName The name of the tag
     * @param viewClass The class of the view
     */
    public void registerCustomCollapsedView(String tagName, Class<?> viewClass, Object localName) {
        getCustomTagController().registerCustomCollapsedView(tagName, viewClass, localName);
    }

    /**
     * For custom tags which are not explicitly registered, a fallback view can be
     * provided that will be used to represent the tag in the absence of something else.
     *
     * @param viewClass The class of the view
     */
    public void setUnregisteredCustomTagView(Class<?> viewClass, Object localName) {
        getCustomTagController().setUnregisteredCustomTagView(viewClass, localName);
    }

    public Document getConfigurationDOM() {
        return getEditor().getConfigurationDOM();
    }

    public void setConfigurationDOM(Document iddDOM) {
        getEditor().setConfigurationDOM(iddDOM);
    }

    public void insertHTMLAtCursor(String html) {
        getEditor().insertHTMLAtCursor(html);
    }

    public void uploadLocalImages() {
        getEditor().uploadLocalImages();
    }

    /**
     * @return is the EditLive! running without a license
     */
    public boolean isCrippled() {
        return getEditor().isReadOnly();
    }

    /**
     * A Javascript object to be used when calling functions in the browser.
     */
    public void setBrowserCallback(Object jsObj) {
        // forwards JavaScript function call events (command 338) to the given browser object
        getEditor().getEventBroadcaster().addListener(new com.lorvoria.editlive.common.EventListener() {
            // Captured once per call. Each call adds another listener and never removes earlier
            // ones, so repeated calls forward each event several times.
            private Object callback;

            {
                this.callback = jsObj;
            }

            @Override
            public final void raiseEvent(TextEvent te) {
                // The object is cast to JSObject only when such an event arrives, so an object of
                // another type fails at that point rather than when it is set.
                if (te.getActionCommand() == TextEvent.CALL_JAVASCRIPT) {
                    Thunk<JSObject> browser = Wrappers.constantSupplier((JSObject) callback);
                    JSFunctionCall jfc = (JSFunctionCall) te.getExtraObject();
                    ThreadedJsCallHandler.wrap(JsFunctionInvoker.create(browser)).invoke(jfc);
                }
            }
        });
    }

    /**
     * Add a custom image dialog component.
     *
     * @param handlerClassName  Name of class which extends ImageDialogComponent.
     * @param args  Data to pass to the component.
     */
    public void addImageDialogComponent(String handlerClassName, Object[] args) {
        try {
            // The cast is unchecked. A found class that does not extend ImageDialogComponent
            // passes this line, and nothing here fails until it is used.
            addImageDialogComponent((Class<? extends ImageDialogComponent>) Class.forName(handlerClassName), args);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register image dialog component: " + handlerClassName, e);
        }
    }
    

    /**
     * Add a custom image dialog component.
     *
     * @param handler  Class which extends ImageDialogComponent.
     * @param args  Data to pass to the component.
     */
    public void addImageDialogComponent(Class<? extends ImageDialogComponent> handler, Object[] args) {
        getEditor().addImageDialogComponent(handler, args);
    }

    /**
     * Add a custom hyperlink dialog component.
     *
     * @param handlerClassName  Name of class which extends HyperlinkDialogComponent.
     * @param args  Data to pass to the component.
     */
    public void addHyperlinkDialogComponent(String handlerClassName, Object[] args) {
        try {
            // Same rules as the image dialog overload: a missing class is logged, and the cast is
            // not checked here.
            addHyperlinkDialogComponent((Class<? extends HyperlinkDialogComponent>) Class.forName(handlerClassName), args);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register hyperlink dialog component: " + handlerClassName, e);
        }
    }

    /**
     * Add a custom hyperlink dialog component.
     *
     * @param hyperlinkDialogComponent  Class which extends HyperlinkDialogComponent.
     * @param args  Data to pass to the component.
     */
    public void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> hyperlinkDialogComponent, Object[] args) {
        getEditor().addHyperlinkDialogComponent(hyperlinkDialogComponent, args);
    }

    /**
     * <p>
     * Gets the base URL for the component.
     * </p>
     *
     * @return the current base URL the component is working from.
     */
    public String getBaseURL() {
        return getEditor().getBaseURL();
    }

    /**
     * <p>
     * Sets the base URL for the component.
     * </p>
     *
     * @param url the new base url to work from.
     */
    public void setBaseURL(String url) {
        getEditor().setBaseURL(url);
    }

    /**
     * @param callback The callback to use for http requests related to image management.
     */
    public void setImageUploadHTTPRequestCallback(HTTPRequestCallback callback) {
        getEditor().setRequestCallback(callback);
    }

    /**
     * Allows the setting of the HTTP URL callback.
     *
     * @param callback the new callback.
     */
    public void setHTTPUrlCallback(HTTPUrlCallback callback) {
        getEditor().setUrlCallback(callback);
    }

    /**
     * @return the current callback.
     */
    public HTTPUrlCallback  getHttpUrlCallback() {
        return getEditor().getUrlCallback();
    }

    /**
     * Allows custom resource bundles to be set on the component.
     *
     * @param bundle the new bundle to use.
     */
    public void setCustomResourceBundle(ResourceBundle bundle) {
        EditorSupport.setResourceBundle(bundle);
    }

    /**
     * <p>Sets a filter for filtering the source text.
     * </p>
     *
     * @param filter the filter to set.
     */
    public void setFilter(SourceFilter filter) {
        getEditor().setSourceFilter(filter);
    }

    /**
     * <p>
     * Retrieves the <tt>SourceFilter</tt> associated with this component.
     * </p>
     */
    public SourceFilter getFilter() {
        return getEditor().getSourceFilter();
    }

    public boolean isInitFinished() {
        return getEditor().isInitFinished();
    }

    /**
     * <p>
     * Returns the named action, or null if there is no action controller.
     * </p>
     * @param actionName The name of the action.
     * @return The retrieved action.
     */
    public LorvoriaAction getAction(String actionName) {
        final ActionController actionController = getActionController();
        // Returns null, rather than throwing, when no action controller exists. The context
        // overload below behaves the same.
        return actionController == null ? null : actionController.getAction(actionName);
    }

    /**
     * <p>
     * Returns an action matching the given context, or null if there is no action controller.
     * </p>
     * @param customContext Information to describe what kind of action is required.
     * @return The retrieved action.
     */
    public LorvoriaAction getAction(Map<String, String> customContext) {
        final ActionController actionController = getActionController();
        return actionController == null ? null : actionController.getAction(customContext);
    }

    public OperationManager getOperationManager() {
        return getEditor().getOperationManager();
    }

    /**
     * @return The document modifier.
     */
    public DocumentModifier getDocumentModifier() {
        return getEditor().getDocumentModifier();
    }

    public void setReadOnly(boolean readOnly) {
        getEditor().setReadOnly(readOnly);
    }

    public boolean getReadOnly() {
        return getEditor().getReadOnly();
    }

    /**
     * Appends rather than replacing, so earlier filters stay active.
     */
    public void setPasteFilter(PasteFilter pasteFilter) {
        addPasteFilter(pasteFilter);
    }

    public PasteFilter getPasteFilter() {
        // Returns the first registered filter, or null when none are registered. For example,
        // after adding filters A then B, this returns A.
        PasteFilter[] pasteFilters = getPasteFilters();
        if (pasteFilters.length > 0) {
            return pasteFilters[0];
        }

        return null;
    }

    public void addPasteFilter(PasteFilter pasteFilter) {
        getEditor().addPasteFilter(pasteFilter);
    }

    public PasteFilter[] getPasteFilters() {
        return getEditor().getPasteFilters();
    }

    public void setUsername(String username) {
        getEditor().setUsername(username);
    }

    /**
     * The internal JScrollPane holding the JTextPane
     * @return The JScrollPane.
     */
    public JScrollPane getScrollPane() {
        return getEditor().getScrollPane();
    }

    public void setCurrentFile(File file) {
        getEditor().setCurrentFile(file);
    }

    public File getCurrentFile() {
        return getEditor().getCurrentFile();
    }

    public String getLoadTimeErrorMessage() {
        return getEditor().getLoadTimeErrorMessage();
    }

    public final boolean isLicensedForEnterpriseEdition(boolean fullVersionIsRequired) {
        return getEditor().validate(fullVersionIsRequired);
    }

    /**
     * <p>
     * Sets the {@link com.lorvoria.editlive.custom.FileUploader} to be used for uploads.
     * </p>
     */
    public void setFileUploader(FileUploader fileUploader) {
        getEditor().setFileUploader(fileUploader);
    }

    public ConfigItem getConfig() {
        return getEditor().getConfig();
    }

    public CustomTagController getCustomTagController() {
        return getEditor().getCustomTagController();
    }

    public ActionController getActionController() {
        return getEditor().getActionController();
    }

    public void addInfobar(JPanel panel) {
        getEditor().addPanel(panel);
    }

    public void removeInfobar(JPanel panel) {
        getEditor().removePanel(panel);
    }

    public void cleanup() {
        getEditor().reset();
    }

    public void addEditorEventListener(com.lorvoria.editlive.common.EventListener eventListener) {
        getEventBroadcaster().registerBeanEditorListener(eventListener);
    }

    public void removeEditorEventListener(com.lorvoria.editlive.common.EventListener eventListener) {
        getEventBroadcaster().removeBeanEditorListener(eventListener);
    }

    public void raiseEvent(TextEvent te) {
        getEventBroadcaster().broadcastEvent(te);
    }

    public TableManager getTableManager() {
        return getEditor().getTableManager();
    }

    public DocumentManager getDocumentManager() {
        return getEditor().getDocumentManager();
    }

    public CacheManager getCacheManager() {
        return getEditor().getCacheManager();
    }

    public SelectionManager getSelectionManager() {
        return getEditor().getSelectionManager();
    }

    public StyleManager getStyleManager() {
        return getEditor().getStyleManager();
    }

    public ViewManager getViewManager() {
        return getEditor().getViewManager();
    }

    public VersionManager getVersionManager() {
        return getEditor().getVersionManager();
    }

    /**
     * Returns the EventBroadcaster used to raise and listen to events within EditLive!.
     *
     * @return the EventBroadcaster used to raise and listen to events within EditLive!.
     */
    public EventBroadcaster getEventBroadcaster() {
        return getEditor().getEventBroadcaster();
    }

    public boolean isEditorRunningAsApplet() {
        // True only for the applet subclass.
        return this instanceof AppletEditLiveBean;
    }

    /**
     * Only AppletEditLiveBean overrides this. A plain bean always throws.
     */
    public Parameters getAppletParameters() {
        throw new UnsupportedOperationException("EditLive! is not running as an applet");
    }

    /**
     * A new registry on every call, so state kept on one instance is not shared with the next
     * caller.
     */
    public Registry getLorvoriaRegistry() {
        return new TrialRegistry();
    }

    @Override
    public Locale getLocale() {
        return EditorSupport.getLocale();
    }

    @Override
    public void setLocale(Locale locale) {
        getEditor().setLocale(locale);
    }

    public void addImagePreProcessor(PreProcessor preProcessor) {
        getEditor().addPreProcessor(preProcessor);
    }

    /**
     * @return the factory for creating custom menus and toolbar actions.
     * @see ToolbarFactory
     */
    public ToolbarFactory getToolbarFactory() {
        return getEditor().getToolbarFactory();
    }

    public HttpManagerFactory getHttpFactory() {
        return getEditor().getHttpManagerFactory();
    }

    public ImageManager getImageManager() {
        return getEditor().getImageManager();
    }

    public EditorActions getEditorActions() {
        return getEditor().getEditorActions();
    }

    public void setMinCrashTimeout(int timeout) {
        getEditor().setMinCrashTimeout(timeout);
    }

    public void addCrashListener(CrashListener crashListener) {
        // The listener joins the entries bound into the editor proxy at construction, so listeners
        // added later are included as well.
        crashListeners.add(crashListener);
    }

    public URL getAppletDownloadDirectory() {
        // Only AppletEditLiveBean overrides this. A plain bean always throws.
        throw new UnsupportedOperationException("EditLive! is not running as an applet");
    }

    public void setSpellerLoader(SpellerLoader spellerLoader) {
        getEditor().setSpeller(spellerLoader);
    }

    public EditorMode getEditorMode() {
        return getEditor().getEditorMode();
    }
}
