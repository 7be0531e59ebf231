package com.lorvoria.editlive.plugins.commenting;

import static app.editor.BeanWindow.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.editor.BeanWindow;

import com.lorvoria.editlive.common.TextEvent;

import java.util.concurrent.Callable;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.junit.jupiter.api.Test;

/**
 * The commenting plugin, loaded by the configuration when its action is first used: a
 * comment added on the selection is kept on the text, through a save and load, and shows in its
 * tooltip; remove all takes the comments away.
 */
class CommentingTest {

    @Test
    void commentIsAddedShownAndRemoved() throws Exception {
        // With loadMode lazy, the plugin is loaded only when one of the listed actions is first
        // used.
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"commenting\" "
                + "class=\"com.lorvoria.editlive.plugins.commenting.CommentingPlugin\" loadMode=\"lazy\" actions=\"AddComment RemoveAllComments\"/></plugins>",
                "<toolbarButton name=\"AddComment\"/><toolbarButton name=\"RemoveAllComments\"/>", null);
        try {
            window.setBody("<p>Please review this sentence.</p>");
            window.select("review");
            // the button is offered on the selection
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return window.bean.getAction("AddComment").isEnabled();
                }
            });
            // the tooltip opens on the selection for the new comment, in the look and feel's
            // tooltip colour, a dark one here
            UIManager.put("ToolTip.background", new ColorUIResource(20, 20, 20));
            window.perform("AddComment");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return BeanWindow.onEdt(new Callable<Boolean>() {
                        public Boolean call() {
                            CommentPanel panel = find(window.bean.getEditorPane(), CommentPanel.class);
                            // A red of 20 shows that the panel took the tooltip colour set above
                            // and not a colour of its own.
                            return panel != null && panel.isShowing() && find(panel, JTextArea.class) != null
                                    && panel.getBackground().getRed() == 20;
                        }
                    });
                }
            });
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    CommentPanel panel = find(window.bean.getEditorPane(), CommentPanel.class);
                    find(panel, JTextArea.class).setText("Clearer, please");
                    return null;
                }
            });
            // The panel's "comment" button confirms the typed text.
            BeanWindow.click(find(window.bean.getEditorPane(), CommentPanel.class), "comment");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("e-comment");
                }
            });
            String body = window.body();
            // The comment text is kept URL-encoded in the data attribute: "Clearer, please"
            // becomes "Clearer%2C%20please", the comma as %2C and the space as %20.
            assertTrue(body.contains("<e-comment data=") && body.contains("Clearer%2C%20please") && body.contains(">review</e-comment>"), body);
            // adding the comment is an undo step; redo adds it again
            window.raise(TextEvent.UNDO_ACTION, null);
            assertEquals("<p>Please review this sentence.</p>", window.body());
            window.raise(TextEvent.REDO_ACTION, null);
            assertEquals(body, window.body());
            // the comment is kept when the document is saved and loaded again
            window.setBody(body);
            assertEquals(body, window.body());
            window.perform("RemoveAllComments");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !window.body().contains("e-comment");
                }
            });
            assertFalse(window.body().contains("Clearer"));
            // and so is removing them
            window.raise(TextEvent.UNDO_ACTION, null);
            assertEquals(body, window.body());
            // with the caret alone in a word, the comment goes on the word
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() throws Exception {
                    javax.swing.JTextPane pane = window.bean.getEditorPane();
                    // Adding 2 puts the caret inside "sentence", with nothing selected.
                    pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("sentence") + 2);
                    return null;
                }
            });
            window.perform("AddComment");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return BeanWindow.onEdt(new Callable<Boolean>() {
                        public Boolean call() {
                            CommentPanel panel = find(window.bean.getEditorPane(), CommentPanel.class);
                            return panel != null && panel.isShowing();
                        }
                    });
                }
            });
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    find(find(window.bean.getEditorPane(), CommentPanel.class), PaddedPanel.class).setText("Shorter");
                    return null;
                }
            });
            BeanWindow.click(find(window.bean.getEditorPane(), CommentPanel.class), "comment");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains(">sentence</e-comment>");
                }
            });
        } finally {
            // Putting null takes the key out again, so later tests get the look and feel's own
            // tooltip colour.
            UIManager.put("ToolTip.background", null);
            window.close();
        }
    }
}
