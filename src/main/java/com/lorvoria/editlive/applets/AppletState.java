package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.AppletEditLiveBean;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.EditorPanel;
import com.lorvoria.editlive.plugins.ErrorReporter;

import app.editor.EditorFrame;
import app.editor.JsInvoker;
import app.editor.Maybe;
import app.editor.ParamAccessor;
import app.editor.Thunk;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * What one run of the applet holds: its page parameters, its controller and bean, the panels it
 * shows and the flags of its loading.
 */
final class AppletState {

    final ParamAccessor params;

    /**
     * Each state makes its own controller, so a rebuilt run starts with a fresh broadcaster and
     * configuration.
     */
    final EditorController controller = EditorController.create();

    /** The text the page last set, which a rebuilt editor starts with. */
    Maybe<String> sourceText;

    AppletEditLiveBean bean;

    JPanel contentPanel;

    JsInvoker jsBridge;

    RestoreAction restoreAction;

    /** Shown in the page while the editor is in its full screen window. */
    JButton restoreButton;

    /**
     * Null until the editor is built; DesignPaneFocusListener and getMenuBar test for that.
     */
    EditorPanel editorComponent;

    EditorFrame editorFrame;

    boolean fullscreen;

    boolean loaded;

    boolean editorLoaded;

    boolean contentReady;

    /** The configuration, from the setXML parameter. */
    String configXml = "";

    /**
     * A default reporter until setErrorReporter replaces it.
     */
    ErrorReporter errorReporter = new ErrorReporter();

    /** The name of the page's function to call when the applet stops, if any. */
    Thunk<Maybe<String>> stoppedCallback = Maybe.emptySupplier();

    AppletState(ParamAccessor params) {
        // No text was set, so the editor starts empty.
        this(params, Maybe.<String>empty());
    }

    AppletState(ParamAccessor params, Maybe<String> sourceText) {
        this.params = params;
        this.sourceText = sourceText;
    }

    void setErrorReporter(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    /** The editor's menu bar, or null before the editor is built or when it has none. */
    JMenuBar getMenuBar() {
        // orValue(null) turns an empty menu bar into null, so callers need only one null test.
        return editorComponent == null ? null : editorComponent.getMenuBars().orValue(null);
    }
}
