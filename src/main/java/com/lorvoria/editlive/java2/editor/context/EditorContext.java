package com.lorvoria.editlive.java2.editor.context;

import app.editor.BiValueConsumer;
import app.editor.EditLivePane;
import app.editor.Fallback;
import app.editor.ThunkAction;

import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.host.EditorHost;

import java.awt.Component;

import javax.swing.text.Element;

/**
 * The editor as its built-in command listeners see it: the design pane, the modifier that changes
 * its document, the settings, and the queue that runs their work as one undo step each. The
 * section tasks reach it as an {@link Editor.Context}, the custom tag and embed actions as an
 * {@link EditorHost}.
 */
public final class EditorContext extends Editor.Context implements EditorHost {

    private final Editor editor;

    public EditorContext(final Editor editor) {
        editor.super();
        this.editor = editor;
    }

    /** The editor this context belongs to. */
    public Editor getOwner() {
        return editor;
    }

    /** What the editor's own action listeners reach. */
    public Editor.EditorAccess getAccess() {
        return editor.new EditorAccess();
    }

    public EditLivePane getEditor() {
        return editor.getPane();
    }

    public EditLivePane getPane() {
        return editor.getPane();
    }

    public OperationDocumentModifier getModifier() {
        return editor.getDocumentModifier();
    }

    public ConfigSettings getConfig() {
        return editor.getSettings();
    }

    /** The component that the dialogs of the commands are shown over. */
    public Component settings() {
        return editor.getEditorComponent();
    }

    /** Runs the task on the editor's queue, as one undo step. */
    public void post(final ThunkAction task) {
        submit(task);
    }

    public void schedule(final ThunkAction action) {
        submit(action);
    }

    /** The HTML made for a custom tag replaces the tag's element. */
    public BiValueConsumer<Element, String> getElementConsumer() {
        return new BiValueConsumer<Element, String>() {
            @Override
            public void accept(final Element element, final String html) {
                editor.replaceElement(element, html);
            }
        };
    }

    /** The HTML of a new embed goes in at the caret. */
    public Fallback<Object, String> getFallback() {
        return new Fallback<Object, String>() {
            @Override
            public void accept(final String html) {
                editor.getContext().insertHtmlAtCursor(html);
            }
        };
    }
}
