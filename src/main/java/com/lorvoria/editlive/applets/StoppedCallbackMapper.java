/*
 * Turns the stopped-callback function name into a call of that page function with no arguments,
 * answering Unit so the mapping can run over an optional name.
 */
package com.lorvoria.editlive.applets;

import app.editor.Mapper;
import app.editor.Unit;

import java.util.Collections;

/**
 * Calls the page's appletStoppedCallback function.
 */
final class StoppedCallbackMapper implements Mapper<String, Unit> {

    private final EditorApplet applet;

    StoppedCallbackMapper(EditorApplet applet) {
        this.applet = applet;
    }

    @Override
    public Unit apply(String function) {
        applet.callJavaScript(function, Collections.emptyList());
        return Unit.INSTANCE;
    }
}
