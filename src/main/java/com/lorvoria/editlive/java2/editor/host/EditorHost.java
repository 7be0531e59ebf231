package com.lorvoria.editlive.java2.editor.host;

import app.editor.BiValueConsumer;
import app.editor.EditLivePane;
import app.editor.Fallback;
import app.editor.ThunkAction;

import javax.swing.text.Element;

/**
 * The editor as the custom tag and embed actions see it: the pane they work on, where their
 * results go, and a queue to run them on.
 */
public interface EditorHost {

    /** Queues the action to run later on the editor's thread. */
    void schedule(ThunkAction action);

    /**
     * The pane that the custom tag and embed actions act on. Their output goes to the consumer and
     * fallback below.
     */
    EditLivePane getPane();

    /** Receives the HTML made for a custom tag: the tag's element, then the HTML. */
    BiValueConsumer<Element, String> getElementConsumer();

    /** Receives the HTML of each embed option. */
    Fallback<Object, String> getFallback();
}
