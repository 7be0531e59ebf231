package com.lorvoria.editlive.applets;

import app.editor.Mapper;
import app.editor.Unit;

import java.util.Collections;

/**
 * Calls the page's appletStoppedCallback function.
 */
final class GClosure20 implements Mapper<String, Unit> {

    private final EditorApplet applet;

    GClosure20(EditorApplet applet) {
        this.applet = applet;
    }

    @Override
    public Unit apply(String function) {
        applet.callJavaScript(function, Collections.emptyList());
        return Unit.INSTANCE;
    }
}
