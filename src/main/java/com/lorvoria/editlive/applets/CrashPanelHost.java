/*
 * Shows the crash screen in the applet's content pane. The menu bar is removed before layout, and
 * the pane is revalidated once layout is done. Its items come from the editor model's crash
 * action, each mapped to an action item.
 */
package com.lorvoria.editlive.applets;

import app.editor.ActionItem;
import app.editor.JsCallKey;
import app.editor.Mapper;
import app.editor.PanelHost;
import app.editor.ThunkAction;

import java.awt.Container;
import java.util.Collection;

/**
 * The applet's crash screen: it replaces the editor, and offers the page's crash action (the
 * crashActionFunction and crashActionText parameters) when there is one.
 */
final class CrashPanelHost implements PanelHost {

    private final EditorApplet applet;

    CrashPanelHost(EditorApplet applet) {
        this.applet = applet;
    }

    @Override
    public Container getContainer() {
        return applet.getContentPane();
    }

    @Override
    public void beforeLayout() {
        applet.setJMenuBar(null);
    }

    @Override
    public void onLayoutDone() {
        applet.revalidate();
    }

    @Override
    public Collection<ActionItem> getItems() {
        return applet.getEditorModel().getCrashAction().map(new Mapper<JsCallKey, ActionItem>() {
            @Override
            public ActionItem apply(final JsCallKey key) {
                // The item is labelled with the key's name, and choosing it sends the key's call
                // through the applet's script bridge.
                return new ActionItem(key.name, new ThunkAction() {
                    @Override
                    public void run() {
                        applet.state.jsBridge.invoke(key.call);
                    }
                }, null);
            }
        }).toList();
    }
}
