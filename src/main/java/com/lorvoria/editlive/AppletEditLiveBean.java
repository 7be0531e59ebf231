/*
 * Runs the editor bean inside an EditorApplet. Size, position, parent and configuration text all
 * come from the applet. Configuration setters, crash listeners, the browser callback and an
 * unembedded menu bar or toolbar are refused with IllegalStateException. After construction
 * through the EditorController path, configure puts the editor panel and optional menu bar into
 * the shared editor state and sets its ready flag. The return-body-only parameter is read once and
 * shapes every document manager built here.
 */
package com.lorvoria.editlive;

import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.CrashListener;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPanel;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import app.editor.SwingEventBroadcaster;
import app.editor.EditLiveFacade;
import app.editor.EditorApi;
import app.editor.LorvoriaMenuBar;
import app.editor.Maybe;
import app.editor.ParamKey;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * An applet version of the EditLiveBean.
 *
 */
public final class AppletEditLiveBean extends ELJBean {

    private final EditorApplet applet;
    /**
     * Read only in the constructor, so later parameter changes are not seen.
     */
    private final boolean returnBodyOnly;

    public AppletEditLiveBean(EditorController editorController, EditorApplet applet) {
        super(editorController);
        this.applet = applet;
        returnBodyOnly = applet.getParameters().getFlag(ParamKey.setReturnBodyOnly);
    }

    /**
     * Writes into the EditorBean reached through getEditor(), which other bean methods read.
     */
    public final void configure(EditorPanel editor, Maybe<LorvoriaMenuBar> menubar) {
        getEditorState().menuBar = menubar;
        getEditorState().document = editor;
        getEditorState().ready = true;
    }

    @Override
    public final Rectangle getBounds() {
        return applet.getBounds();
    }

    @Override
    public final Point getLocationOnScreen() {
        return applet.getLocationOnScreen();
    }

    @Override
    public final Document getConfigurationDOM() {
        // Configuration is only exposed as the applet's text; the DOM and file getters return
        // null.
        return null;
    }

    @Override
    public final File getConfigurationFile() {
        return null;
    }

    @Override
    public final String getConfigurationText() {
        return applet.getSXML();
    }

    @Override
    public final String getConfigurationURL() {
        return "";
    }

    @Override
    public final int getWidth() {
        return applet.getWidth();
    }

    @Override
    public final int getHeight() {
        return applet.getHeight();
    }

    /**
     * Empty override, so the base refreshView call and focus traversal policy setup do not run
     * here.
     */
    @Override
    public final void init() {

    }

    @Override
    public final void setBrowserCallback(Object browserCallback) {
        failUnsupported("The browser callback must not be modified when running as an applet.");
    }

    @Override
    public final void setConfigurationDOM(Document configurationDOM) {
        failUnsupported("The configuration can not be changed when running as an applet.");
    }

    @Override
    public final void setConfigurationFile(File configurationFile) {
        failUnsupported("The configuration can not be changed when running as an applet.");
    }

    @Override
    public final void setConfigurationText(String configurationString) {
        failUnsupported("The configuration can not be changed when running as an applet.");
    }

    @Override
    public final void setConfigurationURL(String configurationURL) {
        failUnsupported("The configuration can not be changed when running as an applet.");
    }

    @Override
    public final void addCrashListener(CrashListener crashListener) {
        failUnsupported("CrashListeners are not supported when running as an applet.");
    }

    /**
     * Keeps the applet's current width, so a 800x600 applet given setHeight(400) becomes 800x400.
     */
    @Override
    public final void setHeight(int height) {
        applet.setSize(applet.getWidth(), height);
    }

    @Override
    public final void setWidth(int width) {
        applet.setSize(width, applet.getHeight());
    }

    /**
     * true is accepted and ignored; false throws through requireEmbedded.
     */
    @Override
    public final void setMenuEmbedded(boolean menuEmbedded) {
        requireEmbedded(menuEmbedded, "menubar");
    }

    @Override
    public final void setToolBarEmbedded(boolean toolBarEmbedded) {
        requireEmbedded(toolBarEmbedded, "toolbar");
    }

    private static void requireEmbedded(boolean flag, String name) {
        if (!flag) {
            failUnsupported("The " + name + " must be embedded when running as an applet.");
        }
    }

    /**
     * Always throws, so callers return nothing after calling it.
     */
    private static void failUnsupported(String reason) {
        throw new IllegalStateException(reason);
    }

    @Override
    public final Container getParent() {
        return applet;
    }

    @Override
    public final void raiseEvent(TextEvent te) {
        getEventBroadcaster().broadcastEvent(te);
    }

    @Override
    public final EventBroadcaster getEventBroadcaster() {
        // A new broadcaster on every call. Listeners registered through
        // add/removeEditorEventListener land on separate instances backed by the same controller
        // broadcaster; broadcasts from the page run privileged.
        return new SwingEventBroadcaster(
                getEditorState().context.eventBroadcaster
        );
    }

    @Override
    public final Parameters getAppletParameters() {
        // Throws ClassCastException if the applet's parameters are not a Parameters instance.
        return (Parameters) applet.getParameters();
    }

    @Override
    public final URL getAppletDownloadDirectory() {
        return getEditorState().context.getDownloadDirectory();
    }

    /**
     * A facade builds a fresh manager using returnBodyOnly on each call; any other editor supplies
     * its own manager without the flag.
     */
    @Override
    public final DocumentManager getDocumentManager() {
        EditorApi editor = getEditor();
        return (editor instanceof EditLiveFacade)
                ? ((EditLiveFacade) editor).createDocumentManager(returnBodyOnly)
                : editor.getDocumentManager();
    }

    /**
     * Empty override, so the base reset of the editor is skipped.
     */
    @Override
    public final void cleanup() {
    }
}
