/*
 * Hosts the rich-text editor inside a Swing applet and drives its loading, full-screen switching
 * and teardown from editor events. init creates an AppletState from the page parameters once, then
 * buildUi shows a spinner, wires JavaScript callbacks and listeners onto the controller's event
 * broadcaster, and starts a background thread that runs doInit, while doDoInit runs jbInit, which
 * loads the configuration and builds the editor component on the event thread. The shared
 * eventListener reacts to broadcast events: the toolbar and menubar events together reveal the
 * content, and LOADING_COMPLETE moves lifecycleStage from OPENING to OPEN and registers the
 * applet. The stage runs INITIAL, OPENING, then OPEN or FAILED, then CLOSING and CLOSED. Deferred
 * tasks check isLoadingOrOpen because startCleanupStuff sets state to null.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableConsumer;
import com.lorvoria.editlive.AppletEditLiveBean;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.EditorFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.registry.Registry;

import app.editor.AccessibilityReport;
import app.editor.AppletRegistry;
import app.editor.BackgroundRunner;
import app.editor.BrowserType;
import app.editor.ComponentFactory;
import app.editor.CallbackExecutors;
import app.editor.CachedHttpManager;
import app.editor.Dispatch;
import app.editor.DebugLevelApplier;
import app.editor.PlatformInfo;
import app.editor.EditorConfig;
import app.editor.EditorEventBroadcaster;
import app.editor.EditorFrame;
import app.editor.EditorUtils;
import app.editor.Encodings;
import app.editor.EventFactory;
import app.editor.ExceptionUtil;
import app.editor.FunctionCalls;
import app.editor.GridBagBuilder;
import app.editor.HeightMonitor;
import app.editor.UrlEncoder;
import app.editor.IconLibrary;
import app.editor.JsEventBridge;
import app.editor.JsInvokerFactory;
import app.editor.LiveConnectApi;
import app.editor.LocaleApplier;
import app.editor.Maybe;
import app.editor.Mapper;
import app.editor.Memoize;
import app.editor.HandlerList;
import app.editor.NamedTaskProvider;
import app.editor.OperatingSystem;
import app.editor.ParamAccessor;
import app.editor.ParamDecoder;
import app.editor.ParamKey;
import app.editor.ParametersFactory;
import app.editor.PanelBuilder;
import app.editor.PluginManager;
import app.editor.SynchronizedValue;
import app.editor.Privileges;
import app.editor.RawValueSource;
import app.editor.ResourceStrings;
import app.editor.SafeExecution;
import app.editor.ScreenshotListeners;
import app.editor.SettingsApplier;
import app.editor.SpellingSupport;
import app.editor.SwingReflection;
import app.editor.Thunk;
import app.editor.ThunkAction;
import app.editor.Unit;
import app.editor.VersionReporter;
import app.editor.Wrappers;
import app.editor.Cleanable;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

/**
 * An applet with embedded EditorComponent.
 */
public abstract class EditorApplet extends JApplet implements Cleanable {

    final Log log = LogFactory.getLog(EditorApplet.class);

    /**
     * Return the window object of this embedding scenario.
     */
    final Thunk<JSObject> jsWindowSupplier = new Thunk<JSObject>() {
        // Each call does a fresh JSObject.getWindow lookup for this applet; nothing is cached
        // here.
        public final JSObject get() {
            return JSObject.getWindow(EditorApplet.this);
        }
    };

    /**
     * Observable signal that is notified when full screen mode is changed to or
     * from.
     */
    public final HandlerList<Mapper<Boolean, Unit>, Boolean> fullscreenEventer =
            HandlerList.create();

    protected final LiveConnectApi appletInternalMethods = new LiveConnectApi(this);

    /**
     * Identifies this applet in the applet registry.
     */
    private final NamedTaskProvider appletIdentity = new NamedTaskProvider() {

        // The registry name is the decoded NAME parameter, so this reads state.params and needs
        // init to have run.
        public final String getName() {
            return getAppletName();
        }

        // The registered action is the crash-panel task, the same one triggerCrashScreen queues
        // and EditorFactory receives.
        public final ThunkAction getAction() {
            return initTask;
        }
    };


    //CONFIGURATION
    final ThunkAction initTask = PanelBuilder.buildPanel(new CrashPanelHost(this));

    /**
     * A call back that takes place on document set in applet.
     */
    protected ThunkAction setDocTrigger = CallbackExecutors.NOOP;

    // CONTENTS
    AppletState state;

    /**
     * Interface to all explicit cleardown.
     */
    public final CleanupStrategy cleanupStrategy =
            RuntimePlatform.platform.os == OperatingSystem.MAC
                    ? MacCleanupStrategy.create() : new DefaultCleanupStrategy();

    /**
     * Guards the stage check in the LOADING_COMPLETE handler, the editorLoaded and contentReady
     * flags, the stopped-callback read in stop and the stage switch in startCleanupStuff;
     * lifecycleStage is a SynchronizedValue, but each of these reads and then writes, and the two
     * steps must not interleave with another thread's.
     */
    final Object lock = new Object();


    public static final String value = "";


    /**
     * The same instance is added in the constructor, removed while the editor sits in the
     * full-screen frame, added back on return and removed at cleanup, so removeFocusListener
     * always finds it; setFocusToApplet also calls it directly.
     */
    private final FocusListener focusListener = new DesignPaneFocusListener(this);



    /**
     * Added in doInit once initialisation starts; hiding the applet hands it to the cleanup
     * strategy.
     */
    private final ComponentListener hideListener =
            new ComponentAdapter() {

                public final void componentHidden(ComponentEvent e) {
                    cleanupStrategy.hide(EditorApplet.this);
                }
            };



    //----------------------------------------------------------------------------------
    // EVENT MANAGEMENT
    //----------------------------------------------------------------------------------

    private final EventListener eventListener = new EventListener() {

        /**
         * Raise an event.
         */

        public final void raiseEvent(TextEvent textEvent) {

            // Several cases read state, which startCleanupStuff sets to null before it broadcasts
            // CLEAN_UP; that case only calls cleanup and touches no state.
            switch (textEvent.getActionCommand()) {
                case TextEvent.LOADING_COMPLETE:

                    // The stage is read and set under the lock; a LOADING_COMPLETE that finds any
                    // stage other than OPENING, such as FAILED or CLOSING, is only logged and
                    // starts no load task.
                    synchronized (lock) {
                        LifecycleStage lifecycleStage = EditorApplet.this.lifecycleStage.get();

                        if (lifecycleStage == LifecycleStage.OPENING) {
                            log.debug("Applet load complete.");
                            EditorApplet.this.lifecycleStage.set(LifecycleStage.OPEN);

                            // loaded gates the stopped callback in stop and the relayout in
                            // MENUBAR_CREATED; startCleanupStuff clears it.
                            state.loaded = true;

                            // The registry work and configuration run off the event thread;
                            // only the OPENING check above lets it run, so a repeated 228 event
                            // does not register the applet twice.
                            BackgroundRunner.startThread(SafeExecution.guardAction(loadTask));

                        } else {
                            log.fatal("LOADING_COMPLETE fired, but applet has not been changed to" +
                                    " OPEN because state was: " + lifecycleStage);

                        }
                    }

                    break;


                // Leave full screen
                case TextEvent.BROWSER_MODE:
                    // Undoes WINDOW_MODE: the menu bar returns to the applet, the frame is
                    // disposed, the restore button is swapped back for the editor component sized
                    // to the applet, and the focus listener returns. Nothing happens when not full
                    // screen, which lets startCleanupStuff broadcast this event unconditionally.
                    if (state.fullscreen) {
                        setJMenuBar(state.getMenuBar());
                        state.editorFrame.dispose();
                        getContentPane().remove(state.restoreButton);
                        repaint();
                        validate();
                        getContentPane().repaint();
                        state.editorComponent.setPreferredSize(EditorApplet.this.getSize());
                        getContentPane().add(state.editorComponent, BorderLayout.CENTER);
                        addFocusListener(focusListener);
                        repaint();
                        validate();
                        getContentPane().repaint();
                        state.fullscreen = false;
                        // Cleared so startCleanupStuff does not dispose the same frame again.
                        state.editorFrame = null;
                        state.editorComponent.refresh();
                        // Listeners on fullscreenEventer receive false on leaving full screen and
                        // true on entering it.
                        fullscreenEventer.dispatch(Boolean.valueOf(false));
                    }

                    break;

                case TextEvent.TOOLBAR_CREATED:

                    // Events 269 and 268 may arrive in either order, on the event thread and a
                    // loading thread at once; each sets its own flag under the lock, and the
                    // content is shown only by whichever arrives second.
                    synchronized (lock) {
                        state.editorLoaded = true;

                        if (state.contentReady) {
                            // Content has already loaded
                            showContent(true);
                        }
                    }

                    break;


                case TextEvent.MENUBAR_CREATED:
                    // Once loaded, a later MENUBAR_CREATED only needs a relayout; before that it
                    // is one of the two signals that together reveal the content.
                    if (state.loaded) {
                        revalidate();
                    }

                    synchronized (lock) {
                        state.contentReady = true;


                        if (state.editorLoaded) {
                            showContent(true);
                        }
                    }



                    break;

                case TextEvent.LOG_CURRENT_STATE:


                    new AppletDiagnostics().report(EditorApplet.this.getClass());
                    break;

                case TextEvent.LINK_CLICKED:
                    // The link may be relative; it is resolved against the controller's base URL
                    // and opened in a new browser window through the "_blank" target. Any failure,
                    // including a null base URL or a malformed result, is logged and the click is
                    // dropped.
                    String val = textEvent.getExtraString();
                    try {

                        URL cont = state.controller.getBaseUrl();
                        String strcont = cont.toString();

                        String resolvedUrl = UrlEncoder.resolveRelative(strcont, val);

                        URL url = new URL(resolvedUrl);
                        log.debug("Opening link: " + url);
                        getAppletContext().showDocument(url, "_blank");
                        return;
                    } catch (Exception e) {
                        log.error("Failed to open URL.", e);
                    }


                    break;

                // Go full screen
                case TextEvent.WINDOW_MODE:
                    // Moves the editor component out of the applet into a separate EditorFrame,
                    // leaving a 250 by 30 restore button in its place; ignored when already full
                    // screen.
                    if (!state.fullscreen) {

                        // An empty menu bar replaces the editor's, which is given to the frame
                        // below.
                        setJMenuBar(new JMenuBar());
                        state.restoreButton =
                                ComponentFactory.newButton(ResourceStrings.getString(212));
                        final JButton restore = state.restoreButton;
                        restore.setToolTipText(ResourceStrings
                                .getFormatted(213, EditorController.getAppName()));

                        // Both this button and closing the frame call state.restoreAction.restore;
                        // the listener acts only on this command string.
                        restore.setActionCommand("restoreAction");

                        final ActionListener restoreAction = new ActionListener() {

                            public final void actionPerformed(ActionEvent event) {
                                if ("restoreAction".equals(event.getActionCommand())) {
                                    state.restoreAction.restore();
                                }
                            }
                        };

                        restore.addActionListener(restoreAction);

                        getContentPane().remove(state.editorComponent);
                        repaint();
                        validate();
                        getContentPane().repaint();
                        getContentPane().add(restore, BorderLayout.CENTER);
                        repaint();
                        validate();
                        restore.setSize(new Dimension(250, 30));
                        restore.setPreferredSize(new Dimension(250, 30));
                        restore.setMaximumSize(new Dimension(250, 30));
                        getContentPane().repaint();
                        // Removed while the editor lives in the frame; BROWSER_MODE adds it back.
                        removeFocusListener(focusListener);
                        state.editorFrame = new EditorFrame(state.editorComponent, EditorController.getAppName());
                        state.editorFrame.setJMenuBar(state.getMenuBar());

                        state.editorFrame.addWindowListener(new WindowAdapter() {
                            /**
                             * Invoked when a window is in the process of being closed.
                             */

                            public final void windowClosing(WindowEvent e) {
                                state.restoreAction.restore();
                            }
                        });

                        try {
                            Registry registry = EditorController.getRegistry();

                            // The size preference is kept per operating-system user as
                            // "width,height": a stored "1024,768" splits at the first comma into
                            // width 1024 and height 768. A value with no comma is ignored, and
                            // non-numeric parts throw NumberFormatException, caught below so the
                            // frame keeps its default size.
                            String windowDimensionsProperty =
                                    registry.getProperty("windowSize." + System.getProperty("user.name"));
                            if (windowDimensionsProperty != null
                                    && windowDimensionsProperty.indexOf(',') >= 0) {
                                String widthString = windowDimensionsProperty.
                                        substring(0, windowDimensionsProperty.indexOf(','));
                                String heightString = windowDimensionsProperty
                                        .substring(windowDimensionsProperty.indexOf(',') + 1);

                                state.editorFrame.setSize(new Dimension(Integer.parseInt(widthString),
                                        Integer.parseInt(heightString)));
                            }

                            // Only the string "true", in any letter case, maximizes the frame.
                            if ("true".equalsIgnoreCase(
                                    registry.getProperty("windowMaximized." + System.getProperty("user.name")))) {
                                state.editorFrame.setExtendedState(EditorFrame.MAXIMIZED_BOTH);
                            }
                        } catch (Exception e) {
                            log.debug("Failed to use users preferred window size.", e);
                        }

                        // The frame is made visible only after the stored size and maximized state
                        // are applied.
                        state.editorFrame.invalidate();
                        state.editorFrame.setVisible(true);
                        state.editorFrame.addComponentListener(new ComponentAdapter() {

                            public final void componentResized(ComponentEvent event) {
                                // Runs on every resize of the frame and rewrites the registry
                                // entries each time.
                                Dimension size = state.editorFrame.getSize();

                                try {
                                    Registry registry = EditorController.getRegistry();
                                    boolean frameMaximized = ((state.editorFrame.getExtendedState()
                                            & EditorFrame.MAXIMIZED_BOTH) != 0);

                                    String userName = System.getProperty("user.name");
                                    // A maximized frame's size is not stored, so the registry
                                    // keeps the last normal size while the flag records the
                                    // maximized state: maximizing an 800 by 600 frame leaves
                                    // windowSize at "800,600" and sets windowMaximized to "true".
                                    if (!frameMaximized) {
                                        registry.addProperty("windowSize." + userName,
                                                size.width + "," + size.height);
                                    }
                                    registry.addProperty("windowMaximized." + userName,
                                            String.valueOf(frameMaximized));
                                } catch (Exception e) {
                                    log.debug("Failed to save users frame size preference.", e);
                                }
                            }
                        });

                        // Setting fullscreen is what lets a later BROWSER_MODE undo this switch.
                        state.fullscreen = true;
                        state.editorComponent.refresh();

                        fullscreenEventer.dispatch(Boolean.valueOf(true));

                    }

                    break;


                case TextEvent.LOADING_FAILED:
                    // Started off the event thread; postLoadTask is the failure counterpart of
                    // loadTask.
                    BackgroundRunner.startThread(SafeExecution.guardAction(postLoadTask));
                    break;


                case TextEvent.CLEAN_UP:
                    // startCleanupStuff broadcasts this after state is null; this case only hands
                    // over to the cleanup strategy.
                    cleanup();
                    break;

                case TextEvent.DEFAULT_CURSOR_ACTION:
                    EditorApplet.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    break;

                case TextEvent.WAIT_CURSOR_ACTION:
                    EditorApplet.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    break;


                case TextEvent.EDITOR_INITIALIZED:
                    log.debug("Editor initialisation complete");
                    // For a titled editor component, the applet's whole content is replaced by a
                    // single label, formatted from a resource string with the title, and its menu
                    // bar is dropped; an untitled component leaves the applet as it is.
                    if (state.editorComponent != null && state.editorComponent.getTitle() != null) {
                        Dispatch.runLater(new ThunkAction() {
                            public final void run() {
                                Container cp = getContentPane();
                                cp.removeAll();
                                cp.setLayout(new GridLayout(1, 1));
                                cp.add(ComponentFactory.newLabel(ResourceStrings
                                        .getFormatted(1100, state.editorComponent.getTitle())));
                                setJMenuBar(null);
                                revalidate();
                                repaint();
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Run once the applet has finished loading.
     */
    private final ThunkAction loadTask = new ThunkAction() {
        public final void run() {
            // Runs on a background thread, so the stage is checked again: a cleanup between
            // LOADING_COMPLETE and this point means the applet is not registered.
            if (lifecycleStage.get() == LifecycleStage.OPEN) {
                // Registered under appletIdentity; startCleanupStuff and rebuildWithNewState
                // unregister the same object.
                AppletRegistry.register(appletIdentity);

                // The success path passes the stage supplier as well; postLoadTask's call omits
                // it.
                InitOutcomeNotifier.apply(lifecycleStage.asSupplier, getParameters(), state.controller.eventBroadcaster);

            }
        }


    };

    /**
     * Failure-path task started on each LOADING_FAILED event; it is wrapped by Memoize.memoize
     * and, unlike loadTask, checks no stage.
     */
    private final ThunkAction postLoadTask = Memoize.memoize(new ThunkAction() {
        public final void run() {
            InitOutcomeNotifier.apply(getParameters(), state.controller.eventBroadcaster);
        }


    });

    /**
     * Starts INITIAL; buildUi sets OPENING, the LOADING_COMPLETE handler sets OPEN,
     * showContent(false) sets FAILED, and startCleanupStuff sets CLOSING and then CLOSED.
     */
    protected final SynchronizedValue<LifecycleStage> lifecycleStage = SynchronizedValue.of(LifecycleStage.INITIAL);


    /**
     * Construct the applet.
     */
    public EditorApplet() {

        // Added here rather than in buildUi, so a second init or a rebuild does not add it again.
        addFocusListener(focusListener);
    }


    /**
     * Return all the applet parameters.
     *
     * @return a non-null
     */
    public ParamAccessor getParameters() {
        // Throws NullPointerException before init or after cleanup, when state is null.
        return state.params;
    }


    public String getAppletName() {


        // Form-decoded with the default charset, not the controller's effective charset that
        // getParam uses.
        return UrlEncoder.decodeForm(getParameters().getValue(ParamKey.NAME), Encodings.DEFAULT_CHARSET);
    }


    /**
     * Initialize the applet and create its state to get started.
     */

    public void init() {

        // State is created only on the first init; a later init reuses the parameters and state
        // but still runs buildUi again.
        if (state == null)  {
            final EditorApplet applet = this;
            // Lookups go through super.getParameter, so an override of getParameter in this class
            // or a subclass is bypassed.
            ParamAccessor params =
            ParametersFactory.create(new RawValueSource() {
                /**
                 * @param paramKey Parameter to lookup.
                 * @return The raw value of the given parameter or null if not found.
                 */

                public final String lookup(String paramKey) {
                    return EditorApplet.super.getParameter(paramKey);
                }
            });

            final Class<? extends Applet> appletClass = applet.getClass();
            // Printed to standard error before any setting is applied, so it appears even if
            // applyDefaults fails.
            String banner = "Starting applet: " + appletClass.getName()
                    + "\n" + "Java VM Details:"
                    + " Vendor=" + System.getProperty("java.vm.vendor")
                    + "  Vendor version=" + System.getProperty("java.vm.version")
                    + "  Java Version=" + System.getProperty("java.version")
                    + "\n" + "Default charset: " + System.getProperty("file.encoding")
                    + "\n" + "EditLive! Version " + EditorUtils.getFullVersionNumber();
            System.err.println(banner);

            try {
                applyDefaults(params);

            } catch (Throwable e) {
                // ExceptionUtil.rethrowFatal sees the Throwable first; anything it does not throw
                // is logged and init goes on to create the state with the same parameters.
                ExceptionUtil.rethrowFatal(e);
                applet.log.error("Unable to read critical applet parameters", e);
            }

            state = new AppletState(params);
        }

        // init seeds the editor with no initial content.
        buildUi(Maybe.<String>empty());
    }

    private void buildUi(Maybe<String> initialContent) {

        // Set first because doInit, doDoInit and the deferred tasks all proceed only while the
        // stage is OPENING or isLoadingOrOpen holds.
        lifecycleStage.set(LifecycleStage.OPENING);


        // contentPanel is built now but kept off screen; the spinner panel stays the content pane
        // until showContent installs contentPanel.
        state.contentPanel = new JPanel(new BorderLayout());
        JPanel loadPanel = new JPanel();
        loadPanel.setOpaque(false);
                loadPanel.setLayout(new GridBagLayout());
        GridBagBuilder gbb = GridBagBuilder.start().withCenteredAnchor();
        JComponent icon = ComponentFactory.newLabel(IconLibrary.getSpinnerIcon());
        loadPanel.add(icon, gbb.toConstraints());
        setContentPane(loadPanel);
        revalidate();

        VersionReporter.create(getParameters()).run();

        log.debug("Creating applet: " + getAppletName());

        // The invoker gets the window supplier and the callback parameter lazily rather than
        // resolved values.
        state.jsBridge =
                JsInvokerFactory
                        .createInvoker(jsWindowSupplier, getParameters().getLazy(ParamKey.jsCallback));

        setFocusCycleRoot(true);



        // eventListener is one shared instance that reads the state field at each event, so it
        // serves whichever state is installed when the event arrives.
        EditorEventBroadcaster broadcaster = state.controller.eventBroadcaster;
        broadcaster.addListener(eventListener);

        EventListener screenshotBackgroundModeListener = ScreenshotListeners
                .createBackgroundModeListener(new Thunk<Container>() {
                    public final Container get() {
                        return EditorApplet.this;
                    }

                }, Wrappers.constantSupplier(broadcaster));

        String appletName = getAppletName();
        ParamAccessor params = getParameters();
        String userName = params.getValue(ParamKey.IBMFieldName);
        String onFocusCallback = params.getValue(ParamKey.focusCallback);
        String onPrintCallback = params.getValue(ParamKey.printCallback);
        Maybe<String> switchModeCallback =
                Maybe.ofNullable(params.getValue(ParamKey.switchModeCallback));

        // Only the switch-mode callback is wrapped in a Maybe; the name, user, focus and print
        // values are passed as read.
        EventListener callbacks = new JsEventBridge(state.jsBridge, appletName, userName,
                onFocusCallback, onPrintCallback, switchModeCallback);
        broadcaster.addListener(screenshotBackgroundModeListener);

        broadcaster.addListener(callbacks);

        // Both the restore button and closing the full-screen frame call this one action.
        state.restoreAction = new RestoreAction(broadcaster);

        if (params.existsKey(ParamKey.Cookie)) {
            // The cookie is set against the page's document base.
            state.controller
                    .setCookie(params.getValue(ParamKey.Cookie), getDocumentBase());
        }

        if (params.existsKey(ParamKey.downloadDir)) {
            try {
                // new URL(getDocumentBase(), ".") gives the page's directory, so a base path
                // ending /app/page.html becomes /app/; downloadDir is resolved against that, and
                // any failure only logs, leaving no download directory set.
                state.controller.setDownloadDirectory(new URL(UrlEncoder.resolveRelative(
                        new URL(getDocumentBase(), ".").toString(),
                        params.getValue(ParamKey.downloadDir))));
            } catch (Throwable t) {
                log.error("Failed to calculate download directory." +
                        "  Automatic thesaurus URL configuration may not work.", t);
            }
        }

        // NumberFormatException extends IllegalArgumentException, so the nested tries keep the two
        // failures apart: "abc" is caught by the outer catch as a parse error, while a number the
        // controller rejects is caught by the inner one. Both are only logged.
        if (params.existsKey(ParamKey.minCrashTimeout)) {
            String minCrashTimeoutParam = params.getValue(ParamKey.minCrashTimeout);
            try {
                int minCrashTimeout = Integer.parseInt(minCrashTimeoutParam);
                try {
                    state.controller.setMinCrashTimeout(minCrashTimeout);
                } catch (IllegalArgumentException e) {
                    log.debug(e);
                }
            } catch (NumberFormatException e) {
                log.debug("Unable to parse minCrashTimeout value", e);

            }
        }

        // Must run before doInit's thread starts, since jbInit hands state.bean to the plugin
        // managers; subclasses override createAppletBean to supply another bean.
        createAppletBean();


        // The remaining work runs off the event thread, so buildUi returns with the spinner
        // showing.
        BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
                                                                   public final void run() {
                                                                       doInit(initialContent);
                                                                   }
                                                               }

        ));
    }

    /**
     * Apply the default settings to the given parameters.
     *
     * @param params non-null
     */
    private static void applyDefaults(ParamAccessor params) {
        // The debug level is applied before the locale.
        for (SettingsApplier applier : new SettingsApplier[]
                {new DebugLevelApplier(),
                        new LocaleApplier()}) {
            applier.apply(params);
        }
    }

    /**
     * Detect the browser and hand the main initialisation over to the
     * cleanupStrategy init method.
     *
     * @param initialContent Content with which to seed editor.
     */
    public void doInit(Maybe<String> initialContent) {

        // If a cleanup or failure changed the stage before this background thread ran, nothing is
        // initialised and no listeners are added.
        if (lifecycleStage.get() == LifecycleStage.OPENING) {
            final CleanupStrategy cleanupStrategy = this.cleanupStrategy;
            PlatformInfo editorContext = RuntimePlatform.platform;
            // getParam decodes with the controller's effective charset and returns null when
            // decoding fails twice; null is treated as no user agent.
            final String userAgent = getParameters().existsKey(ParamKey.UserAgent) ?
                    getParam(ParamKey.UserAgent) : null;
            final BrowserType browser;
            if (userAgent != null) {
                // Order matters because browser strings name several products: a string holding
                // both "Safari" and "Mozilla" is taken as SAFARI, one holding "MSIE" and "Mozilla"
                // as IE, and one with only "mozilla", checked last, as FIREFOX. "opera" wins over
                // all others, and lowercasing makes every match case-insensitive.
                String userAgentStringLowerCase = userAgent.toLowerCase();
                if (userAgentStringLowerCase.contains("opera")) {
                    browser = BrowserType.OPERA;
                } else if (userAgentStringLowerCase.contains("safari")) {
                    browser = BrowserType.SAFARI;
                } else if (userAgentStringLowerCase.contains("msie")) {
                    browser = BrowserType.IE;
                } else if (userAgentStringLowerCase.contains("mozilla")) {
                    browser = BrowserType.FIREFOX;
                } else {
                    browser = BrowserType.UNKNOWN;
                }
            } else {
                browser = BrowserType.UNKNOWN;
            }
            System.err.println("Browser user agent string: " + userAgent +
                    " (interpreted as '" + browser.toString().toLowerCase() + "')");
            // The strategy receives the applet, the platform, the detected browser and the initial
            // content; the component listeners below are added after it returns.
            cleanupStrategy.init(this, editorContext, browser, initialContent);

            addComponentListener(hideListener);
            addComponentListener(new ComponentAdapter() {
                public final void componentResized(ComponentEvent e) {
                    // Resizing only invalidates; the next validate does the layout.
                    invalidate();
                }
            });
        }
    }


    /**
     * Perform the main part of the initialisation.
     *
     * @param initialContent Content to seed editor with.
     */
    public void doDoInit(Maybe<String> initialContent) {
        // Same stage guard as doInit, since this may be called after cleanup has started or
        // loading failed.
        if (lifecycleStage.get() == LifecycleStage.OPENING) {

            // The look-and-feel refresh is queued on the event thread and skipped if the applet
            // left the loading and open stages in the meantime.
            Dispatch.runLater(new ThunkAction() {
                public final void run() {
                    if (isLoadingOrOpen()) {
                        SwingUtilities.updateComponentTreeUI(getContentPane());
                    }
                }
            });

            jbInit(initialContent);

        }
    }

    /**
     * Initialize the gui.
     */

    protected
    void jbInit(Maybe<String> initialContent) {

        final ParamAccessor params = getParameters();

        try {
            // parseParams fills state.configXml and controller settings; its exceptions and the
            // missing-configuration check below all end in showLoadError.
            parseParams();


            if (params.isSet(ParamKey.setReadOnly) && !params.getValue(ParamKey.setReadOnly).isEmpty()) {
                log.debug("setting ReadOnly to " + params.getValue(ParamKey.setReadOnly));
            }

            if (params.isSet(ParamKey.rawConfigurationFile)) {

                log.debug("XML Configuration File: \n" + ParamDecoder.decodeValue(params.getValue(ParamKey.rawConfigurationFile)));
            }


            // Check a configuration has been given.
            if (state.configXml.isEmpty()) {

                // Thrown inside the try, so an applet without setXML is reported through
                // showLoadError rather than to the caller.
                throw new IllegalStateException("Configuration file must be specified");
            }

            URL baseUrl = new URL(getDocumentBase(), ".");
            // Managers built from the parameters come first in the list and the configuration's
            // manager is appended after them, so its load action joins setDocTrigger last.
            List<PluginManager> pms = PluginManager.fromParameters(params, state.controller, baseUrl, state.bean);
            // The configuration's plugins section loads through a manager of its own, as the bean's does.
            PluginManager configPlugins = PluginManager.newInstance(baseUrl, new CachedHttpManager(state.controller), state.bean);
            // The config applier is set before loadConfigFromString runs below.
            state.controller.setConfigApplier(configPlugins);
            pms.add(configPlugins);

            // Each plugin's load action is chained after the ones before it, so every plugin loads.
            for (PluginManager pm : pms) {

                // Each load action is wrapped by Privileges.wrapPrivileged and
                // CallbackExecutors.threadSafe before joining the chain; rebuildWithNewState and
                // startCleanupStuff reset setDocTrigger to NOOP.
                setDocTrigger = CallbackExecutors.sequence(setDocTrigger, CallbackExecutors.threadSafe(Privileges.wrapPrivileged(pm.loadAction)));
            }

            if (!state.configXml.isEmpty()) {


                // The configuration loads against the page's directory as base URL.
                state.controller.loadConfigFromString(state.configXml, baseUrl, params);

            }


        } catch (Exception e) {
            // Any exception from parsing, plugin setup or the config load is logged and shown as
            // the load error, and the editor is not created.
            log.error("Failed to load XML file.", e);
            showLoadError();
            return;
        }



        // Loading the configuration can take time; if the applet closed or failed meanwhile, the
        // editor is not built.
        if (!isLoadingOrOpen()) return;



        // An unlicensed or uninitialised controller goes to showLoadError, which shows the
        // controller's error message or a default resource string.
        if (!(state.controller.isUnlicensed()) && state.controller.isInitialised()) {
            log.debug("Initial content decoded");
            Dispatch.runNowOrLater(new ThunkAction() {
                public final void run() {
                    // The applet may have closed (and dropped its state) before this ran.
                    if (!isLoadingOrOpen()) {
                        return;
                    }
                    // Read-only holds only for the exact value "true", and the bean is set the
                    // same way just below.
                    state.editorComponent = EditorFactory.create("",
                            "", state.controller, true, "true".equals(params
                                    .getValue(ParamKey.setReadOnly)), true,
                            initTask, RuntimePlatform.platform, state.controller.eventBroadcaster,
                            state.controller.getConfig());
                    state.bean.setReadOnly("true".equals(params.getValue(ParamKey.setReadOnly)));
                    SpellingSupport.start(state.bean, state.controller);
                    AccessibilityReport.register(state.bean);
                    log.debug("Editor frame initialising on background thread");
                    if (params.existsKey(ParamKey.setUsername)) {
                        // A setUsername parameter is passed on to listeners as a SET_USERNAME
                        // event.
                        TextEvent usernameEvent = EventFactory
                                .create(TextEvent.SET_USERNAME, params.getValue(ParamKey.setUsername));
                        state.controller.eventBroadcaster.broadcastEvent(usernameEvent);
                    }
                    // Runs after the editor component exists, because where the content loads
                    // depends on the editor configuration.
                    loadInitialContent(initialContent);

                    ParamAccessor p = getParameters();
                    // Height reporting is added only when dialogs are not hidden and a
                    // heightCallback is given; it joins setDocTrigger after the plugin load
                    // actions and is wrapped to run on the event thread.
                    if (!p.getFlag(ParamKey.hideDialogs) && p.existsKey(ParamKey.heightCallback)) {
                        ThunkAction heightAction =
                                HeightMonitor.createCallback(p.getValue(ParamKey.heightCallback),
                                        EditorApplet.this, state.editorComponent, state.controller);
                        setDocTrigger = CallbackExecutors.
                                sequence(setDocTrigger, CallbackExecutors.
                                        threadSafe(Dispatch.wrapRunnable(Privileges.wrapPrivileged(heightAction))));
                    }


                    // The document-set trigger (the page's plugins, the height callback) runs
                    // whether or not initial content was given: init gives none.
                    setDocTrigger.run();

                }
            });
            // Queued after the creation step so state.editorComponent exists; it adds the
            // component to contentPanel and fires TOOLBAR_CREATED, which eventListener pairs with
            // MENUBAR_CREATED before showing the content.
            Dispatch.runLater(new ThunkAction() {
                public final void run() {
                    if (isLoadingOrOpen()) {

                        state.contentPanel.add(state.editorComponent);

                        log.debug("Editor added to applet panel");
                        state.controller.eventBroadcaster.broadcastSimpleEvent(TextEvent.TOOLBAR_CREATED);

                        // A non-blank controller error message is shown through the error reporter
                        // even though the editor loaded.
                        if (!state.controller.getErrorMessage().trim().isEmpty()) {
                            state.errorReporter.showError(EditorApplet.this, state
                                    .controller.getErrorMessage());
                        }

                    }
                }
            });
        } else {
            showLoadError();
        }
    }

    /**
     * Show failure message.
     */
    private void showLoadError() {

        // Runs on the event thread; a blank controller message falls back to a resource string,
        // and showContent(false) then marks the stage FAILED.
        Dispatch.runLater(new ThunkAction() {
            public final void run() {
                if (isLoadingOrOpen()) {
                    final String message = state.controller.getErrorMessage();
                    log.error(message);
                    state.contentPanel.removeAll();
                    // The vertical box layout stacks the message label in the panel that replaces
                    // the spinner.
                    state.contentPanel.setLayout(new BoxLayout(state.contentPanel, BoxLayout.Y_AXIS));
                    String m = message.isEmpty() ? ResourceStrings.getString(19) : message;
                    JLabel messageLabel = ComponentFactory.newLabel(m);
                    state.contentPanel.add(messageLabel);
                    showContent(false);
                }
            }
        });
    }

    /**
     * Put the content panel in place. When loaded, notify the bean and
     * listeners and focus the applet if asked to; otherwise mark it failed.
     *
     * @param loaded whether the editor loaded successfully
     */
    private void showContent(boolean loaded) {
        // Errors installing the content pane or menu bar are only logged, so a loaded editor still
        // completes and a failed one still reaches FAILED.
        try {
            setContentPane(state.contentPanel);
            setJMenuBar(state.getMenuBar());
        } catch (Throwable t) {
            log.error("Error displaying content.", t);
        }
        revalidate();
        if (loaded) {
            final ParamAccessor params = getParameters();

            // LOADING_COMPLETE is broadcast only from this deferred task, after the bean is
            // configured with the editor component and its menu bars; eventListener then moves the
            // stage to OPEN.
            Dispatch.runLater(new ThunkAction() {
                public final void run() {
                    if (!isLoadingOrOpen()) {
                        return;
                    }
                    log.debug("Editor loaded, notifying Advanced APIs");
                    if (state.bean != null) {
                        state.bean.configure(state.editorComponent, state.editorComponent.getMenuBars());
                    }

                    state.controller.eventBroadcaster.broadcastSimpleEvent(TextEvent.LOADING_COMPLETE);
                }
            });

            // Set the applet focused.
            if (params.existsKey(ParamKey.focusOnLoad) &&
                    "true".equalsIgnoreCase(params.getValue(ParamKey.focusOnLoad))) {
                log.debug("Focusing applet.");
                setFocusToApplet();
            }
            return;
        }
        // Reached only for a failed load: FAILED is set before LOADING_FAILED, so isLoadingOrOpen
        // turns false for later deferred work, and that event starts postLoadTask.
        lifecycleStage.set(LifecycleStage.FAILED);
        state.controller.eventBroadcaster.broadcastSimpleEvent(TextEvent.LOADING_FAILED);
    }

    /**
     * Stop the applet, running the stopped callback if there is one.
     */

    public void stop() {

        Maybe<String> stoppedResult;
        // Only a loaded applet runs the stopped callback; before load, after a failure or after
        // cleanup the result is empty, and the callback itself runs after the lock is released.
        synchronized (lock) {
            if (state != null && state.loaded) {
                stoppedResult = state.stoppedCallback.get();
            } else {
                stoppedResult = Maybe.<String>empty();
            }
        }

        stoppedResult.ifPresent(new StoppedCallbackMapper(this));


        // After the callback, the cleanup strategy decides what stopping does.
        cleanupStrategy.stop(this);


    }

    /**
     * Destroy these applet implementations.
     */

    public void destroy() {

        // destroy only delegates to the cleanup strategy.
        cleanupStrategy.destroy(this);
    }


    // PUBLIC METHODS


    /**
     * Return applet information. Return result of getAppName().
     */

    public String getAppletInfo() {

        return EditorController.getAppName();
    }


    /**
     * Creates an applet bean. This method can be overriden in subclasses to
     * provide a different applet bean.
     */

    protected void createAppletBean() {


        // The bean wraps the controller and this applet; jbInit hands it to the plugin managers,
        // and showContent later configures it with the editor component.
        state.bean = new AppletEditLiveBean(state.controller, this);


    }


    /**
     * Parses incoming parameters and sets Controller values.
     */

    protected void parseParams() {

        ParamAccessor params = getParameters();

        // set xml config
        if (params.isSet(ParamKey.setXML)) {
            String xml = params.getValue(ParamKey.setXML);
            // The configuration XML is stored decoded; jbInit refuses to go on if it is empty.
            state.configXml = ParamDecoder.decodeValue(xml);
        }

        // set base url if any
        if (params.existsKey(ParamKey.LorvoriaBaseURL)
                && !params.getValue(ParamKey.LorvoriaBaseURL).isEmpty()) {
            // The base URL is resolved with the document base; an empty value is skipped.
            state.controller.setBaseUrl(params.getValue(ParamKey.LorvoriaBaseURL), getDocumentBase());

        }
        if (params.existsKey(ParamKey.outputCharset)
                && !params.getValue(ParamKey.outputCharset).isEmpty()) {
            // Charset.forName throws for an unknown or illegal name; the exception leaves
            // parseParams and jbInit reports it as a load error.
            state.controller.setExplicitCharset(java.nio.charset.Charset.forName(params.getValue(ParamKey.outputCharset)));
        }
        // IBM integration is on only when integrationType equals "IBM" ignoring case; otherwise it
        // is set false explicitly.
        state.controller.setIbmIntegration(
                params.existsKey(ParamKey.integrationType) &&
                        "IBM".equalsIgnoreCase(params.getValue(ParamKey.integrationType)));
        if (params.existsKey(ParamKey.Direction)) {
            state.controller.setDirection(params.getValue(ParamKey.Direction));
        }

        if (params.existsKey(ParamKey.appletStoppedCallback)
                && !params.getValue(ParamKey.appletStoppedCallback).isEmpty()) {
            final String cb = params.getValue(ParamKey.appletStoppedCallback);

            // The callback name is fixed at parse time; stop reads it through
            // state.stoppedCallback.
            state.stoppedCallback = Wrappers.constantSupplier(Maybe.some(cb));

        }

    }

    /**
     * Fallback used by getParam after a decode failure: logs the first error, re-reads and
     * form-decodes with the default charset, and returns null if that also fails. The second error
     * is logged only when its text differs from the first, so one failure is not logged twice.
     */
    private String decodeParam(Exception e,
                               ParamKey parameterName) {

        log.error("Unable to decode " + parameterName, e);

        String parameterValue = null;

        try {
            parameterValue = getParameters().getValue(parameterName);
            parameterValue = UrlEncoder.decodeForm(parameterValue, Encodings.DEFAULT_CHARSET);
        } catch (Exception e1) {
            parameterValue = null;

            if (!e1.toString().equals(e.toString())) {
                log.error("Critical failure loading " + parameterName, e1);
            }
        }

        return parameterValue;
    }


    /**
     * Decodes with the controller's effective charset, which parseParams may have set from
     * outputCharset; on failure it records a resource-string error message on the controller and
     * falls back to decodeParam.
     */
    private String getParam(ParamKey parameterName) {
        String parameterValue;

        try {
            parameterValue = getParameters().getValue(parameterName);
            parameterValue = UrlEncoder.decodeForm(parameterValue, state.controller.getEffectiveCharset());
        } catch (Exception e) {

            state.controller.setErrorMessage(ResourceStrings.getString(1193));
            parameterValue = decodeParam(e, parameterName);
        }
        return parameterValue;
    }


    /**
     * Make a call to JavaScript on the current page.
     *
     * @param script fully qualified path to javascript method with method name
     *               as last token in path.
     * @param params the params to pass to javascript.
     */
    public void callJavaScript(String script, List<Object> params) {
        // Work queued before a cleanup (the height monitor's first report) may run after it
        // dropped the state: the closed applet calls no script.
        if (state != null) {
            state.jsBridge.invoke(FunctionCalls.createFunctionCall(script, params));
        }
    }



    /**
     * Revalidate this applet.
     */
    public void revalidate() {


        // Any thread may call this; the invalidate and validate pair always runs later on the
        // event thread.
        Dispatch.runLater(new ThunkAction() {
            public final void run() {
                invalidate();
                validate();
            }
        });

    }

    /**
     * Load content into editor component.
     *
     * @param initialContent Content with which to prime editor.
     */

    protected
    void loadInitialContent(Maybe<String> initialContent) {
        synchronized (lock) {

            // Missing initial content becomes an empty string.
            final String initial = initialContent.orValue("");

            synchronized (lock) {
                log.debug("Editor initialised, loading content.");

                final InitialContentTask loader = new InitialContentTask(this, initial);

                // The editor configuration decides where the content loads: queued on the event
                // thread, or on a new background thread.
                if (getEditorModel().getLoadContentOnSwingThread()) {
                    Dispatch.runLater(loader);
                } else {
                    BackgroundRunner.startThread(SafeExecution.guardAction(loader));
                }

            }
        }
    }

    /**
     * Return the editor configuration.
     * @return a non-null
     */
    final EditorConfig getEditorModel() {
        // Throws NullPointerException when state is null.
        return state.controller.getEditorConfig();
    }


    /**
     * Sets the focus to the applet.
     */

    public void setFocusToApplet() {
        log.debug("LiveConnect call: setFocusToApplet");
        // The listener is called directly with a null event, so DesignPaneFocusListener's
        // focusGained must accept null.
        focusListener.focusGained(null);
    }

    /**
     * This method simply returns the content of the sxml variable.
     */

    public String getSXML() {
        // Returns the decoded configuration XML that parseParams stored, or whatever the state
        // held if setXML was not given.
        return state.configXml;
    }


    // CLEANUP METHODS =============================================================


    /**
     * Cleans up the applet through the cleanup strategy.
     */

    public void cleanup() {

        // Also reached from the CLEAN_UP event that startCleanupStuff broadcasts.
        cleanupStrategy.cleanup(this);
    }

    /**
     * Start the cleanup. This is called from cleanup of the applet.
     */

    public void startCleanupStuff() {
        boolean clean;
        // The stage test and the switch to CLOSING happen together under the lock, so only a
        // caller that finds a stage other than CLOSING or CLOSED does the teardown: from OPEN,
        // clean is true and the stage becomes CLOSING; a second call then sees CLOSING and skips.
        synchronized (lock) {
            LifecycleStage ls = lifecycleStage.get();
            clean = !(ls == LifecycleStage.CLOSING || ls == LifecycleStage.CLOSED);
            lifecycleStage.set(LifecycleStage.CLOSING);
        }
        if (clean) {
            log.debug("Cleaning up");


            // Unregistered first, so the registry no longer lists an applet that is being torn
            // down.
            AppletRegistry.unregister(appletIdentity);
            // The BROWSER_MODE event brings a full-screen editor back into the applet before the
            // UI is removed; eventListener ignores it when not full screen.
            TextEvent closeEvent = EventFactory.create(TextEvent.BROWSER_MODE, "");
            state.controller.eventBroadcaster.broadcastEvent(closeEvent);

            state.loaded = false;
            // Kept in a local because state is nulled below and the final CLEAN_UP broadcast still
            // needs the broadcaster.
            EditorEventBroadcaster broadcast = state.controller.eventBroadcaster;


            // From here the applet drops its menu bar, chained document callbacks, components,
            // focus listener, root pane and stub, and clears the current RepaintManager.
            setJMenuBar(null);
            setDocTrigger = CallbackExecutors.NOOP;


            getContentPane().removeAll();
            removeAll();
            removeFocusListener(focusListener);
            setRootPane(null);
            setStub(null);
            RepaintManager.setCurrentManager(null);
            // Component listeners whose class names end with "bufferinfo", in any letter case, are
            // removed.
            for (ComponentListener listener : getComponentListeners()) {
                // Remove the buffer strategy listeners.
                if (listener.getClass().getName().toLowerCase().endsWith("bufferinfo")) {
                    log.debug("removing listener: " + listener);
                    removeComponentListener(listener);
                }
            }


            ThrowableConsumer bufferStrategyError = ThrowableConsumer
                    .forTrace(log, "Unable to clear bufferStrategy field, memory will be leaked");
            // Each field in the SwingReflection list is made accessible and set to null on this
            // applet; a failure is logged through the trace consumer and the loop goes on.
            for (java.lang.reflect.Field field : SwingReflection.BufferStrategyAccess.BUFFER_STRATEGY) {
                try {
                    field.setAccessible(true);
                    field.set(this, null);
                } catch (RuntimeException | IllegalAccessException e) {
                    bufferStrategyError.apply(e);
                }
            }

            // A frame still referenced here is disposed; the BROWSER_MODE handling above normally
            // clears it first.
            if (state.editorFrame != null) {
                state.editorFrame.dispose();
            }


            // From here, getters that read state throw NullPointerException, and deferred tasks
            // skip their work because isLoadingOrOpen is false at CLOSING.
            state = null;

            // CLEAN_UP reaches listeners on the old broadcaster, including eventListener, whose
            // case only calls cleanup.
            broadcast.broadcastEvent(
                    new TextEvent(this, TextEvent.CLEAN_UP, "",
                            0));
            // CLOSED is set only after the teardown and the final broadcast.
            lifecycleStage.set(LifecycleStage.CLOSED);

        }
    }

    /**
     * Is the applet in a loading, loaded or stopping state?
     *
     * @return true if in a loading, loaded or stopping state.  false otherwise.
     */
    private boolean isLoadingOrOpen() {
        // STOPPING counts as open; INITIAL, FAILED, CLOSING and CLOSED do not.
        LifecycleStage value = lifecycleStage.get();
        return value == LifecycleStage.OPENING || value == LifecycleStage.OPEN
                || value == LifecycleStage.STOPPING;
    }



    public EditorController getEditorController() {
        // This and the other getters that read state throw NullPointerException before init or
        // after cleanup.
        return state.controller;
    }

    /** The bean the page's script calls reach through. */
    public AppletEditLiveBean getEditorApi() {
        return state.bean;
    }

    public EditorEventBroadcaster getEventBroadcaster() {
        return state.controller.eventBroadcaster;
    }

    /** Whether the editor has loaded and is open. */
    public boolean isInitialised() {
        // True only from LOADING_COMPLETE until cleanup starts.
        return lifecycleStage.get() == LifecycleStage.OPEN;
    }

    /** Keeps the text the page set, so a rebuilt editor starts with it. */
    public void setSourceText(String text) {
        state.sourceText = Maybe.some(text);
    }

    /** Runs the named action, as its menu item or button would. */
    public void performCustomAction(String actionName) {
        // An unknown name gives null from the bean and nothing happens; otherwise the action gets
        // an event with this applet as source and the name as command.
        LorvoriaAction action = state.bean.getAction(actionName);
        if (action != null) {
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionName));
        }
    }

    /** Shows the crash screen in place of the editor. */
    public void triggerCrashScreen() {
        // Queues initTask, the crash-panel task, on the event thread.
        Dispatch.runLater(initTask);
    }

    /**
     * Return the bean corresponding to this applet.
     *
     * @return the bean which has methods to manipulate this applet.
     */
    public AppletEditLiveBean getBean() {
        return state.bean;
    }

    /**
     * Set the report handler.
     *
     * @param errorReporter Where error reports go.
     */
    public void setErrReport(ErrorReporter errorReporter) {

        // Stored in the state; jbInit shows non-blank controller errors through it.
        state.setErrorReporter(errorReporter);
    }

    /**
     * Replace the applet state and build the user interface again.
     */
    static void rebuildWithNewState(EditorApplet applet, Maybe<String> initialContent, Maybe stateArgument) {
        // The new state replaces the old one wholesale, so the load flags eventListener reads come
        // from the new object; buildUi then runs the whole load again from OPENING, including a
        // new bean.
        applet.state = new AppletState(applet.getParameters(), stateArgument);
        applet.setDocTrigger = CallbackExecutors.NOOP;
        // The load task registers the applet again once the new UI has loaded.
        AppletRegistry.unregister(applet.appletIdentity);
        applet.buildUi(initialContent);
    }

}
