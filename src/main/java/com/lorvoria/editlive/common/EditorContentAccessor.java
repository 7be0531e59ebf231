/*
 * Reads and writes the text of whatever editor the supplied thunk returns; the editor is fetched
 * anew through the thunk on every call rather than being held. Writes go through the editor's
 * replaceText, and the insert and append paths refresh the editor afterwards. Reads made on the
 * event dispatch thread first broadcast a source-retrieved event to listeners.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.mode.EditorMode;

import app.editor.EditorEventBroadcaster;
import app.editor.Thunk;

import javax.swing.SwingUtilities;

/**
 * Reads and writes the text of the current editor.
 */
public final class EditorContentAccessor {
    private final EditorEventBroadcaster eventSource;
    private final Thunk<Editor> editorSource;

    public EditorContentAccessor(final Thunk<Editor> editorSource, final EditorEventBroadcaster eventSource) {
        this.editorSource = editorSource;
        this.eventSource = eventSource;
    }
    
    public final void setText(String text) {
        currentEditor().replaceText(text, null, true);
    }
    
    public final void insertText( String insertText ) {
        // The given text goes in as replaceText's first argument and the current selection as its
        // second, whereas appendText passes null as the second.
        writeText(insertText, currentEditor().getSelectedText());
        currentEditor().refresh();
    }

    private void writeText( String newDocText, String insertString ) {
        currentEditor().replaceText( newDocText, insertString, true );
    }

    public final void appendText( String insertText ) {
        // The text goes in at the end of the body, before its closing tag.
        final String text = currentEditor().getText();
        // The search runs on a lowercased copy, so an upper-case closing tag also matches:
        // "<body>x</BODY>" plus "y" gives "<body>xy</BODY>". With no closing tag, the text goes on
        // the very end.
        final int end = text.toLowerCase().lastIndexOf("</body>");
        writeText(end < 0 ? text + insertText : text.substring(0, end) + insertText + text.substring(end), null);
        currentEditor().refresh();
    }

    public final String getSelectedText() {
        return currentEditor().getSelectedText();
    }

    public final String getTextAfterNotifying() {
        return broadcastAndGetText();
    }

    private String broadcastAndGetText() {
        // With no editor this returns null and broadcasts nothing.
        if (currentEditor() == null) return null;

            // notify listeners before the text is read
            eventSource.broadcastSimpleEvent(TextEvent.SOURCE_RETRIEVED);
        return currentEditor().getText();
    }

    private Editor currentEditor() {
        return editorSource.get();
    }

    public final String getDisplayedText() {
        // Only the event dispatch thread triggers the broadcast. Other threads read directly, from
        // the editor's text in design mode and from the source pane in any other mode.
        if (SwingUtilities.isEventDispatchThread()) {
            return broadcastAndGetText();
        } else if (currentEditor() == null) {
            return null;
        } else if (currentEditor().getMode() == EditorMode.DESIGN) {
            return currentEditor().getText();
        } else {
            return currentEditor().getSourcePane().getText();
        }
    }

}
