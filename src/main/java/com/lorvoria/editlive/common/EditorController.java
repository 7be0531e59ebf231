package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.ActionControllerFactory;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.registry.Registry;

import app.editor.Consumer_;
import app.editor.EditorEventBroadcaster;
import app.editor.CachedHttpManager;
import app.editor.EditorConfig;
import app.editor.EditorUndoManager;
import app.editor.Encodings;
import app.editor.EventDispatcher;
import app.editor.EventFactory;
import app.editor.FilterSet;
import app.editor.UrlEncoder;
import app.editor.IdGenerator;
import app.editor.ImageDialogSpec;
import app.editor.License;
import app.editor.LicenseManager;
import app.editor.LoadTracker;
import app.editor.ParamAccessor;
import app.editor.PluginManager;
import app.editor.PreferencesRegistry;
import app.editor.TableView;
import app.editor.Thunk;
import app.editor.ToolbarState;
import app.editor.TimeoutLoadTracker;
import app.editor.ValueConsumer;
import app.editor.ValueDecoder;
import app.editor.Wrappers;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.View;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The hub of one editor: it loads the configuration and passes the licence gate, holds the
 * editor, its action handler and event broadcaster, and keeps the values the host program sets
 * (callbacks, filters, uploaders, dialogs) for the parts of the editor that read them.
 */
public final class EditorController implements EditorSettings {

    private static final Log log = LogFactory.getLog(EditorController.class);

    /**
     * One registry for every controller in this JVM, made on the first getRegistry call.
     */
    private static Registry registry;

    /** Every event of this editor goes through this broadcaster. */
    public final EditorEventBroadcaster eventBroadcaster = new EventDispatcher();

    /** The table gridlines option, toggled by event 98. */
    public final Gridlines optionsHolder = new Gridlines();

    private final PageWidth pageWidth = new PageWidth();

    /** Notified with the new level each time the zoom changes. */
    public final List<ValueConsumer<Integer>> zoomListeners = new CopyOnWriteArrayList<ValueConsumer<Integer>>();

    /** The extra space views leave above the document (ViewportBoxView); the editor leaves none. */
    public final Thunk<Integer> extraTopInset = Wrappers.constantSupplier(Integer.valueOf(0));

    /** True once the editor has loaded and shows its content (event 228). */
    public final Thunk<Boolean> contentPresent = new Thunk<Boolean>() {
        @Override
        public Boolean get() {
            // Reads the loaded flag, which the constructor's listener sets on event
            // LOADING_COMPLETE; nothing here sets it back to false.
            return Boolean.valueOf(loaded);
        }
    };

    /** Whether the editor may read files from the local disk. */
    public final Thunk<Boolean> localFileAccess = new Thunk<Boolean>() {
        @Override
        public Boolean get() {
            // Until a configuration is loaded, local file access is allowed.
            return Boolean.valueOf(config == null || config.isAllowLocalImages());
        }
    };

    private final CustomTagController tagController = new CustomTagController();
    private final FilterSet filterSet = new FilterSet();
    private final LoadTracker loadTracker = new TimeoutLoadTracker();
    /**
     * Kept in the order added, which is the order the paste filters run in.
     */
    private final List<PasteFilter> pasteFilters = new ArrayList<PasteFilter>();
    private final List<PreProcessor> preProcessors = new ArrayList<PreProcessor>();
    private final List<ImageDialogSpec> imageDialogs = new ArrayList<ImageDialogSpec>();
    private final List<ImageDialogSpec> hyperlinkDialogs = new ArrayList<ImageDialogSpec>();
    /**
     * Emptied when the editor cleans up (CLEAN_UP).
     */
    private final List<File> filesToRemove = new ArrayList<File>();
    private final EditorUndoManager undoManager;

    private ConfigSettings config;
    private URL configFileUrl;
    private URL pageUrl;
    private URL baseUrl;
    private URL codeBase;
    private URL downloadDirectory;
    private String configFilePath;
    private String cookie;
    private String direction;
    private Charset explicitCharset;
    private boolean ibmIntegration;
    private ParamAccessor params;
    private boolean initialised;
    private boolean unlicensed;
    /**
     * An empty status line means there is no message.
     */
    private String statusLine = "";
    private String errorMessage = "";
    private License licence;
    private boolean modified;
    private boolean loaded;
    private Editor editor;
    private ActionManager actionHandler;
    private PluginManager configApplier;
    private HTTPRequestCallback requestCallback;
    private SourceFilter sourceFilter;
    private FileUploader fileUploader;

    private EditorController() {
        // The undo manager is given a supplier, not the editor, because setEditor comes later; its
        // dirty changes go through setEditorModified so they are broadcast.
        undoManager = new EditorUndoManager(eventBroadcaster, new Thunk<Editor>() {
            @Override
            public Editor get() {
                return editor;
            }
        }, new Consumer_<Boolean>() {
            @Override
            public void accept(Boolean dirty) {
                setEditorModified(dirty);
            }
        });
        // Registered in the constructor, so these listeners hear every event of the editor from
        // the start.
        eventBroadcaster.addListener(optionsHolder);
        eventBroadcaster.addListener(pageWidth);
        eventBroadcaster.addListener(new EventListener() {
            @Override
            public void raiseEvent(TextEvent event) {
                if (event.getActionCommand() == TextEvent.LOADING_COMPLETE) {
                    loaded = true;
                } else if (event.getActionCommand() == TextEvent.CLEAN_UP) {
                    // Scheduled files are deleted only when the editor cleans up.
                    removeScheduledFiles();
                }
            }
        });
    }

    public static EditorController create() {
        return new EditorController();
    }

    /** The registry of the user's preferences, shared by every editor. */
    public static synchronized Registry getRegistry() {
        // The method is synchronized, so editors starting at once still share one registry.
        if (registry == null) {
            registry = new PreferencesRegistry();
        }
        return registry;
    }

    public static String getAppName() {
        return "Lorvoria Editor";
    }

    // ---- configuration

    /**
     * Parses the XML text, then loads it as loadConfigFromDocument does.
     */
    public void loadConfigFromString(String xml, URL base, ParamAccessor params) {
        // Unparsable text throws IllegalArgumentException with the status line already set.
        loadConfigFromDocument(parse(new InputSource(new StringReader(xml))), base, params);
    }

    public void loadConfigFromUrl(URL configUrl, URL base, ParamAccessor params) {
        try (InputStream in = configUrl.openStream()) {
            Document document = parse(new InputSource(in));
            // The URL is recorded only after the document parsed; a read or parse failure leaves
            // the previous one.
            configFileUrl = configUrl;
            loadConfigFromDocument(document, base, params);
        } catch (java.io.IOException e) {
            // An IOException is rethrown as IllegalArgumentException, as a parse failure is.
            throw new IllegalArgumentException("Unable to read configuration from " + configUrl, e);
        }
    }

    /**
     * Takes the settings, the page's URL and the page parameters, then passes the licence gate.
     * The editor is initialised only when all of it succeeds.
     */
    public void loadConfigFromDocument(Document document, URL base, ParamAccessor params) {
        // Cleared first, so a load that throws part way leaves the editor not initialised.
        initialised = false;
        config = ConfigSettings.create(document);
        this.params = params;
        pageUrl = base;
        // A base set through setBaseUrl wins; the page URL fills it only when none was set.
        if (baseUrl == null) {
            baseUrl = base;
        }
        // Each load resets gridlines from the configuration, overriding any toggle made since.
        optionsHolder.enabled = config.isShowGridlines();
        checkLicence();
        final ConfigItem plugins = config.getRootItem().getFirstChildItem("plugins");
        // Plugins are configured only for a licensed editor, and only when a PluginManager was set
        // before loading.
        if (plugins != null && configApplier != null && !unlicensed) {
            configApplier.configure(plugins);
        }
        initialised = true;
    }

    private Document parse(InputSource source) {
        try {
            // A fresh factory each time; any failure, not just bad XML, becomes an
            // IllegalArgumentException and is put in the status line.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        } catch (Exception e) {
            statusLine = "Invalid xml configuration file: " + e.getMessage();
            throw new IllegalArgumentException(statusLine, e);
        }
    }

    /**
     * A licence in the configuration must pass the licence manager for the page's host. Without
     * one the editor runs as a 30-day trial for that host; past its days it is unlicensed.
     */
    private void checkLicence() {
        // With no page URL or no host, the licence is checked against the empty domain.
        final String domain = pageUrl == null || pageUrl.getHost() == null ? "" : pageUrl.getHost();
        final ConfigItem licenceItem = config.getRootItem().getFirstChildItem("license");
        if (licenceItem == null) {
            licence = null;
            // A trial shows its message while it lasts; once it has expired the status line is
            // empty.
            unlicensed = !IdGenerator.isTrialValid(domain);
            statusLine = unlicensed ? "" : License.getTrialMessage(null, domain, "");
        } else {
            final License candidate = new License(licenceItem.getSettings());
            final LicenseManager manager = new LicenseManager(getRegistry(), candidate, domain);
            // Any status other than LICENSED counts as unlicensed.
            unlicensed = manager.serverRegister() != LicenseManager.LicenseStatus.LICENSED;
            // The licence is kept only when it passed; an unlicensed editor always holds null.
            licence = unlicensed ? null : candidate;
            // The manager's failure message is shown only when unlicensed and the manager has one.
            statusLine = unlicensed && manager.getFailureMessage() != null ? manager.getFailureMessage() : "";
        }
        if (unlicensed) {
            log.error("The editor is not licensed for '" + domain + "'.");
        }
    }

    public ConfigSettings getConfig() {
        return config;
    }

    public ConfigSettings getSettings() {
        return config;
    }

    public ConfigSettings getConfigSettings() {
        return config;
    }

    /**
     * False while a load is running and after one that threw.
     */
    public boolean isInitialised() {
        return initialised;
    }

    public boolean isUnlicensed() {
        return unlicensed;
    }

    /** The licence message, or the reason the editor did not load; empty when there is none. */
    public String getStatusLine() {
        return statusLine;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public License getLicence() {
        return licence;
    }

    public URL getConfigFileUrl() {
        return configFileUrl;
    }

    public PluginManager getConfigApplier() {
        return configApplier;
    }

    public void setConfigApplier(PluginManager pluginManager) {
        this.configApplier = pluginManager;
    }

    // ---- the editor

    public Editor getEditor() {
        return editor;
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
        // The direction is applied to the new editor, so setDirection works whether it comes
        // before or after setEditor.
        applyDirection();
    }

    public Editor getEditorComponent() {
        return editor;
    }

    /** The document's page width, as the page width events (352) last set it. */
    public PageWidth getPageWidth() {
        return pageWidth;
    }

    public ActionManager getActionHandler() {
        return actionHandler;
    }

    public void setActionHandler(ActionManager actionHandler) {
        this.actionHandler = actionHandler;
    }

    public ActionController getActionController() {
        // A new ActionController on each call; null until the action handler is set.
        return actionHandler == null ? null : ActionControllerFactory.createActionController(actionHandler);
    }

    public EditorUndoManager getUndoManager() {
        return undoManager;
    }

    public LoadTracker getLoadTracker() {
        return loadTracker;
    }

    public EditorContentAccessor getContentAccessor() {
        // The accessor reads the editor through a supplier, so it follows a later setEditor.
        return new EditorContentAccessor(new Thunk<Editor>() {
            @Override
            public Editor get() {
                return editor;
            }
        }, eventBroadcaster);
    }

    /**
     * The view tab entries ({name, view}), null past the last; the editor panel shows the editor
     * alone, with no view tabs.
     */
    public Object[] getEntry(int index) {
        return null;
    }

    // ---- the dirty flag

    public boolean isEditorModified() {
        return modified;
    }

    /** A change of the flag is broadcast (event 324, with "true" or "false"). */
    public void setEditorModified(boolean modified) {
        // Only a real change is broadcast; setting the same value again sends nothing.
        if (this.modified != modified) {
            this.modified = modified;
            eventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.DIRTY_CHANGED, String.valueOf(modified)));
        }
    }

    /** Whether local files can be uploaded: a FileUploader is set, or the configuration names an upload URL. */
    public boolean canUploadFiles() {
        // The config test keeps getUploadUrl from being reached before a configuration is loaded;
        // until then only a FileUploader allows uploads.
        final String uploadUrl = config == null ? null : getUploadUrl();
        return fileUploader != null || (uploadUrl != null && !uploadUrl.isEmpty());
    }

    // ---- custom tags

    public CustomTagController getTagController() {
        return tagController;
    }

    public CustomTagController getCustomTagController() {
        return tagController;
    }

    public CustomTagController getEntryTable() {
        return tagController;
    }

    public CustomTagController getTagConfig() {
        return tagController;
    }

    public CustomTagController getTagRegistry() {
        return tagController;
    }

    public CustomTagController getViewRegistry() {
        return tagController;
    }

    public CustomTagController getEventBroadcaster() {
        return tagController;
    }

    public FilterSet getFilterSettings() {
        return filterSet;
    }

    // ---- URLs, files and charsets

    @Override
    public URL getBaseUrl() {
        return baseUrl;
    }

    /** The code base: where the editor's own files are read from. */
    public URL getCodeBase() {
        return codeBase;
    }

    /**
     * A relative document base is resolved against the code base.
     */
    public void setBaseUrl(String documentBase, URL codeBase) {
        // The code base is kept even when the document base is malformed; baseUrl then keeps its
        // earlier value.
        this.codeBase = codeBase;
        try {
            this.baseUrl = documentBase == null ? codeBase : new URL(codeBase, documentBase);
        } catch (java.net.MalformedURLException e) {
            log.warn("Invalid document base: " + documentBase, e);
        }
    }

    public URL getPageUrl() {
        return pageUrl;
    }

    public String getUploadUrl() {
        // Needs a loaded configuration.
        return config.getUploadUrl(pageUrl);
    }

    public URL getPostUrl() {
        try {
            // The upload URL is resolved against the page URL, so an absolute one stands as it is;
            // a malformed one gives null.
            return new URL(pageUrl, getUploadUrl());
        } catch (java.net.MalformedURLException e) {
            log.warn("Invalid upload URL: " + getUploadUrl(), e);
            return null;
        }
    }

    /** The applet's downloadDir; the page's folder when it names none. */
    public URL getDownloadDirectory() {
        return downloadDirectory != null ? downloadDirectory : pageUrl;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    /** The current file, as setConfigFilePath sets it. */
    public String getDataDir() {
        return configFilePath;
    }

    /**
     * The same field as setConfigFilePath, so the last call of either wins.
     */
    public void setWorkingDir(String path) {
        this.configFilePath = path;
    }

    /** Files made while editing (such as equation images), deleted when the editor closes. */
    public void scheduleFileRemoval(File file) {
        filesToRemove.add(file);
    }

    private void removeScheduledFiles() {
        for (File file : filesToRemove) {
            // A file that cannot be deleted now is deleted when the JVM exits; the list is cleared
            // either way.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
        filesToRemove.clear();
    }

    @Override
    public Charset getCharset() {
        return getEffectiveCharset();
    }

    /** The charset set explicitly, else the configuration's, else the default. */
    public Charset getEffectiveCharset() {
        if (explicitCharset != null) {
            return explicitCharset;
        }
        if (config != null) {
            // An unsupported charset named by the configuration gives the default.
            return ValueDecoder.orDefault(config.getCharset());
        }
        return Encodings.DEFAULT_CHARSET;
    }

    public void setExplicitCharset(Charset charset) {
        this.explicitCharset = charset;
    }

    // ---- values the host sets

    /** Sets the author's name, as the setUsername page parameter does (event 303). */
    public void setUsername(String userName) {
        eventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.SET_USERNAME, userName));
    }

    /** The text direction ("ltr" or "rtl") of the editor's content. */
    public void setDirection(String direction) {
        this.direction = direction;
        applyDirection();
    }

    private void applyDirection() {
        // Applied only once both the direction and the editor are set. Any value other than rtl,
        // in any case, gives left to right.
        if (direction != null && editor != null) {
            ((Component) editor).applyComponentOrientation("rtl".equalsIgnoreCase(direction)
                    ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        }
    }

    /** Sends the cookie with the requests to the document base's host. */
    public void setCookie(String cookie) {
        // Uses the document base as it is now; with none, the cookie is stored for the empty host.
        setCookie(cookie, baseUrl);
    }

    /** Sends the cookie with the requests to the URL's host. */
    public void setCookie(String cookie, URL url) {
        this.cookie = cookie;
        CachedHttpManager.setProperty(url == null ? "" : url.getHost(), cookie);
    }

    public String getCookie() {
        return cookie;
    }

    /** Inserts the HTML at the caret, as the inserthtmlatcursor custom action does. */
    public void insertHtmlAtCursor(String html) {
        // The HTML is URL-encoded with the effective charset before it goes out in the event.
        eventBroadcaster.broadcastEvent(new TextEvent(this, TextEvent.CUSTOM_ACTION, UrlEncoder.encodeString(html, getEffectiveCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION));
    }

    /** Seconds the editor may take to load before it is taken as crashed. */
    public void setMinCrashTimeout(int seconds) {
        loadTracker.setMinTimeout(seconds);
    }

    /** Where the applet's downloadDir parameter points. */
    public void setDownloadDirectory(URL downloadDirectory) {
        this.downloadDirectory = downloadDirectory;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The page's IBM integration flag (integrationType=IBM). */
    public void setIbmIntegration(boolean ibmIntegration) {
        this.ibmIntegration = ibmIntegration;
    }

    /** The editor settings the page parameters and the configuration give. */
    public EditorConfig getEditorConfig() {
        // A new EditorConfig on each call, from the current configuration and page parameters.
        return new EditorConfig(config, params);
    }

    public HTTPRequestCallback getRequestCallback() {
        return requestCallback;
    }

    public void setRequestCallback(HTTPRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public SourceFilter getSourceFilter() {
        return sourceFilter;
    }

    public void setSourceFilter(SourceFilter sourceFilter) {
        this.sourceFilter = sourceFilter;
    }

    public FileUploader getFileUploader() {
        return fileUploader;
    }

    public void setFileUploader(FileUploader fileUploader) {
        this.fileUploader = fileUploader;
    }

    public void addPasteFilter(PasteFilter filter) {
        pasteFilters.add(filter);
    }

    public PasteFilter[] getPasteFilters() {
        // A copied array, so changing it leaves the controller's filters as they are.
        return pasteFilters.toArray(new PasteFilter[0]);
    }

    public void addPreProcessor(PreProcessor preProcessor) {
        preProcessors.add(preProcessor);
    }

    public List<PreProcessor> getPreProcessors() {
        // The live list, so additions made through it take effect.
        return preProcessors;
    }

    public void addImageDialog(Class<? extends ImageDialogComponent> componentClass, Object[] args) {
        imageDialogs.add(new ImageDialogSpec(componentClass, args));
    }

    public List<ImageDialogSpec> getImageDialogs() {
        return imageDialogs;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void putHyperlinkDialog(Class<? extends HyperlinkDialogComponent> componentClass, Object[] args) {
        // The hyperlink dialog reads its entries as the image dialog does, by class and arguments.
        hyperlinkDialogs.add(new ImageDialogSpec((Class) componentClass, args));
    }

    public List<ImageDialogSpec> getHyperlinkDialogs() {
        return hyperlinkDialogs;
    }

    /**
     * Whether table gridlines show; event 98 carries the new state as "true" or "false", and the
     * registered table views load their borders again and are repainted.
     */
    public static final class Gridlines implements EventListener {

        /**
         * Gridlines are on until a configuration or event 98 turns them off.
         */
        private boolean enabled = true;

        /**
         * Copy-on-write, so views can register while an event walks the list.
         */
        private final List<View> views = new CopyOnWriteArrayList<View>();

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isTableGuidesEnabled() {
            return enabled;
        }

        public void register(View view) {
            views.add(view);
        }

        @Override
        public void raiseEvent(TextEvent event) {
            if (event.getActionCommand() == TextEvent.GRIDLINES_ACTION) {
                // Any text other than true, in any case, turns gridlines off.
                enabled = "true".equalsIgnoreCase(event.getExtraString());
                for (View view : views) {
                    // Views with no container are skipped but stay registered; every registered
                    // view must be a TableView, or the cast throws.
                    if (view.getContainer() != null) {
                        ((TableView) view).invalidateLayout();
                        view.getContainer().repaint();
                    }
                }
            }
        }
    }

    /**
     * Follows the page width events: the width they carry, or auto for -1.
     */
    public static final class PageWidth implements EventListener {

        /**
         * Auto until the first page width event.
         */
        private ToolbarState state = ToolbarState.auto();

        /**
         * Reads the state on each get, so holders see later page width changes.
         */
        public final Thunk<ToolbarState> panelSupplier = new Thunk<ToolbarState>() {
            @Override
            public ToolbarState get() {
                return state;
            }
        };

        @Override
        public void raiseEvent(TextEvent event) {
            if (event.getActionCommand() == TextEvent.PAGE_WIDTH) {
                state = ToolbarState.fixed(event.getExtraInt());
            }
        }
    }
}
