package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.operation.InsertStringOperation;
import com.lorvoria.editlive.java2.editor.operation.MultiSetPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationComparator;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Track changes turned on by its button, the typed changes stepped through with
 * next/previous, accepted one at a time (the document still takes typing after) and all at once,
 * and the changes dialog showing the author the host named.
 */
// By name: the tests that open windows of their own (savedBody..., undo...) come after those of the
// shared window, whose key handling goes by its window having the focus.
@TestMethodOrder(MethodOrderer.MethodName.class)
class TrackChangesTest {

    static BeanWindow window;

    @BeforeAll
    static void open() throws Exception {
        window = BeanWindow.open("", "", bean -> bean.setUsername("Ann"));
        // typed before tracking starts, into the new document the host never set
        typeBefore(null, "one two three");
        window.perform("enabletrackchanges");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.bean.getOperationManager().isTrackChangesEnabled();
            }
        });
    }

    @AfterAll
    static void close() throws Exception {
        window.close();
    }

    /** Types the text before the first occurrence of the word (or at the caret), as a key typed does. */
    private static void typeBefore(final String word, final String text) throws Exception {
        typeBefore(window, word, text);
    }

    private static void typeBefore(final BeanWindow window, final String word, final String text) throws Exception {
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                JTextPane pane = window.bean.getEditorPane();
                if (word != null) {
                    pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word));
                }
                pane.replaceSelection(text);
                return null;
            }
        });
    }

    /** The document's text as it shows, the removals still to be reviewed in it. */
    private static String text() throws Exception {
        return BeanWindow.onEdt(new Callable<String>() {
            public String call() throws Exception {
                JTextPane pane = window.bean.getEditorPane();
                return pane.getDocument().getText(0, pane.getDocument().getLength());
            }
        });
    }

    private static String selected() throws Exception {
        return BeanWindow.onEdt(new Callable<String>() {
            public String call() {
                return window.bean.getEditorPane().getSelectedText();
            }
        });
    }

    @Test
    void changesAreSteppedThroughAndAccepted() throws Exception {
        typeBefore("two", "new ");
        typeBefore("three", "big ");
        window.raise(TextEvent.NEXT_OPERATION_ACTION, null);
        assertEquals("new ", selected());
        window.raise(TextEvent.NEXT_OPERATION_ACTION, null);
        assertEquals("big ", selected());
        window.raise(TextEvent.PREVIOUS_OPERATION_ACTION, null);
        assertEquals("new ", selected());
        window.raise(TextEvent.ACCEPT_CHANGE_ACTION, null);
        assertEquals(1, window.bean.getOperationManager().getOperations().size());
        // typed before a pending removal, then rejected, the insertion leaves the removal's range as it was
        press("three", 1, 3, KeyEvent.VK_DELETE, 0);
        typeBefore("three", "very ");
        assertTrue(text().contains("new two big very three"), text());
        window.raise(TextEvent.PREVIOUS_OPERATION_ACTION, null);
        window.raise(TextEvent.REJECT_CHANGE_ACTION, null);
        window.raise(TextEvent.ACCEPT_ALL_CHANGES_ACTION, null);
        assertTrue(window.body().contains("new two te</p>"), window.body());
        assertTrue(window.bean.getOperationManager().getOperations().isEmpty());
        // an insertion rejected before a pending bold takes the bold's range back with it
        typeBefore("two", "Fresh words ");
        window.select("te");
        window.raise(TextEvent.BOLD_ACTION, null);
        window.select("Fresh words ");
        window.raise(TextEvent.REJECT_CHANGE_ACTION, null);
        window.select("te");
        window.raise(TextEvent.REJECT_CHANGE_ACTION, null);
        assertTrue(window.body().contains("new two te</p>"), window.body());
        // a paragraph made a list item, accepted, stays one list deep
        window.raise(TextEvent.UNORDERED_LIST_ACTION, null);
        window.raise(TextEvent.ACCEPT_ALL_CHANGES_ACTION, null);
        assertTrue(window.body().startsWith("<ul><li>"), window.body());
    }

    /** Presses the key with the text from the offset in the word selected, as a key pressed does. */
    private static void press(final String word, final int offset, final int length, final int key, final int modifiers) throws Exception {
        press(window, word, offset, length, key, modifiers);
    }

    private static void press(final BeanWindow window, final String word, final int offset, final int length, final int key, final int modifiers) throws Exception {
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                JTextPane pane = window.bean.getEditorPane();
                int start = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word) + offset;
                pane.select(start, start + length);
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
                return null;
            }
        });
    }

    /** Backspace, Delete and Ctrl+X keep the text, marked removed as the cut command marks it; typing lands at the caret. */
    @Test
    void keyRemovalsAreTracked() throws Exception {
        press("one", 1, 0, KeyEvent.VK_BACK_SPACE, 0);
        press("one", 1, 0, KeyEvent.VK_DELETE, 0);
        typeBefore(null, "X");
        press("two", 0, 3, KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
        assertTrue(text().contains("onXe ") && text().contains(" two "), text());
        window.raise(TextEvent.REJECT_ALL_CHANGES_ACTION, null);
        assertTrue(window.body().contains("one "), window.body());
        // the user's own typing, selected and deleted, leaves no empty change behind
        typeBefore("one", "own ");
        press("own ", 0, 4, KeyEvent.VK_DELETE, 0);
        assertTrue(window.bean.getOperationManager().getOperations().isEmpty(), window.bean.getOperationManager().getOperations().toString());
        // with no change left, the commands that act on changes are disabled
        assertFalse(BeanWindow.onEdt(() -> window.bean.getAction("acceptallchanges").isEnabled() || window.bean.getAction("nextchange").isEnabled()));
        // a body the host sets while tracking keeps none of the changes typed in the text it replaces
        String plain = window.body();
        typeBefore("one", "own ");
        window.setBody(plain);
        assertTrue(window.bean.getOperationManager().getOperations().isEmpty(), window.bean.getOperationManager().getOperations().toString());
    }

    /** A window of its own, with track changes on, for a test that sets the body. */
    private static BeanWindow tracking() throws Exception {
        final BeanWindow own = BeanWindow.open("", "", bean -> bean.setUsername("Ann"));
        own.perform("enabletrackchanges");
        BeanWindow.waitFor(() -> own.bean.getOperationManager().isTrackChangesEnabled());
        return own;
    }

    /** The changes go with the body the host reads, and come back with it in another editor. */
    @Test
    void savedBodyKeepsTheChanges() throws Exception {
        final BeanWindow own = tracking();
        final BeanWindow other = BeanWindow.open("");
        try {
            // a word typed into a new document (File > New installs it again) is one change
            BeanWindow.onEdt(() -> {
                own.bean.getAction("new").actionPerformed(new java.awt.event.ActionEvent(own.bean, 0, "new"));
                return null;
            });
            typeBefore(own, null, " blue");
            assertEquals("[InsertStringOperation(1, 6)]", own.bean.getOperationManager().getOperations().toString());
            own.setBody("<p>alpha</p><p>beta</p>");
            typeBefore(own, "\nbeta", " gamma");
            press(own, "beta", 0, 4, KeyEvent.VK_DELETE, 0);
            final String saved = own.body();
            // a marker the block does not list is dropped, the rest loads
            other.setBody(saved.replace("<p>alpha", "<p>al<change id=\"99\" type=\"start\">pha"));
            assertFalse(other.body().contains("\"99\""), other.body());
            other.setBody(saved);
            assertEquals("[InsertStringOperation(6, 12), Remove(13,17)]", other.bean.getOperationManager().getOperations().toString());
            other.raise(TextEvent.REJECT_ALL_CHANGES_ACTION, null);
            assertEquals("<p>alpha</p><p>beta</p>", other.body());
            other.setBody(saved);
            other.raise(TextEvent.ACCEPT_ALL_CHANGES_ACTION, null);
            assertEquals("<p>alpha gamma</p><p></p>", other.body());
            // a host reading from its own thread reads on the Swing thread, after the typing queued there
            final JTextPane pane = own.bean.getEditorPane();
            final int afterGamma = BeanWindow.onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("\nbeta"));
            SwingUtilities.invokeLater(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                pane.setCaretPosition(afterGamma);
                pane.replaceSelection(" kiwi");
            });
            assertTrue(own.bean.getBody().contains(" kiwi"), own.body());
            own.raise(TextEvent.ACCEPT_ALL_CHANGES_ACTION, null);
            assertEquals("<p>alpha gamma kiwi</p><p></p>", own.body());
            // a bold read back has its author and time
            own.setBody("<p>one two</p>");
            own.select("two");
            own.raise(TextEvent.BOLD_ACTION, null);
            final Operation bold = own.bean.getOperationManager().getOperations().iterator().next();
            other.setBody(own.body());
            final Operation read = other.bean.getOperationManager().getOperations().iterator().next();
            assertEquals("Ann " + bold.getDate().getTime() / 1000, read.getAuthor() + " " + read.getDate().getTime() / 1000);
            // a text that names a trackchanges tag with no block after it is read as given
            other.setBody("<p>Keep one.</p><!-- the <trackchanges block goes here --><p>Keep two.</p>");
            assertEquals("<p>Keep one.</p><!-- the <trackchanges block goes here --><p>Keep two.</p>", other.body());
            // text after the block in the div that holds it stays, and the changes still load
            other.setBody(saved.replace("<trackchanges ", "<div><trackchanges ").replace("</trackchanges>", "</trackchanges><p>Tail.</p></div>"));
            assertTrue(other.body().contains("<p>Tail.</p>"), other.body());
            assertEquals("[InsertStringOperation(6, 12), Remove(13,17)]", other.bean.getOperationManager().getOperations().toString());
            // a removed first paragraph (its marker first in the body) comes back
            own.setBody("<p>one</p><p>two</p>");
            press(own, "one", 0, 4, KeyEvent.VK_DELETE, 0);
            other.setBody(own.body());
            assertEquals("[Remove(1,5)]", other.bean.getOperationManager().getOperations().toString());
            // and a list made numbered is rejected to the list it was
            own.setBody("<ul><li>one</li><li>two</li></ul>");
            own.select("one");
            own.raise(TextEvent.ORDERED_LIST_ACTION, null);
            other.setBody(own.body());
            other.raise(TextEvent.REJECT_ALL_CHANGES_ACTION, null);
            assertEquals("<ul><li>one</li><li>two</li></ul>", other.body());
            // a removed word's space, read back and rejected, is a space and not the text of an entity
            own.setBody("<p>one two three</p>");
            press(own, "two", 0, 4, KeyEvent.VK_DELETE, 0);
            other.setBody(own.body());
            other.raise(TextEvent.REJECT_ALL_CHANGES_ACTION, null);
            assertEquals("<p>one two&#160;three</p>", other.body());
        } finally {
            own.close();
            other.close();
        }
    }

    /** Undo and redo give back the changes of the text they go back to. */
    @Test
    void undoGivesBackTheChangesOfItsText() throws Exception {
        final BeanWindow own = tracking();
        try {
            own.setBody("<p>one two</p>");
            typeBefore(own, null, " zebra");
            own.raise(TextEvent.UNDO_ACTION, null);
            assertEquals("<p>one two</p>", own.body());
            assertFalse(BeanWindow.onEdt(() -> own.bean.getAction("acceptallchanges").isEnabled() || own.bean.getAction("nextchange").isEnabled()));
            own.raise(TextEvent.REDO_ACTION, null);
            assertEquals("[InsertStringOperation(8, 14)]", own.bean.getOperationManager().getOperations().toString());
            // an undo of the later of two changes leaves the earlier one
            own.select("one");
            own.raise(TextEvent.BOLD_ACTION, null);
            own.raise(TextEvent.UNDO_ACTION, null);
            assertEquals("[InsertStringOperation(8, 14)]", own.bean.getOperationManager().getOperations().toString());
        } finally {
            own.close();
        }
    }

    /** A removal, a grouping and an insertion at one start are kept in one consistent order. */
    @Test
    void changesAtOneStartAreOrderedConsistently() {
        final Operation remove = new RemoveOperation(1, 3, Collections.<String, String>emptyMap());
        final Operation insert = InsertStringOperation.create(1, "ab");
        final Operation group = new MultiSetPropertiesOperation(Collections.<Operation>singleton(InsertStringOperation.create(1, "abcdef")));
        final List<Operation> ops = Arrays.asList(remove, insert, group);
        for (Operation a : ops) {
            for (Operation b : ops) {
                for (Operation c : ops) {
                    if (OperationComparator.FORWARD.compare(a, b) < 0 && OperationComparator.FORWARD.compare(b, c) < 0) {
                        assertTrue(OperationComparator.FORWARD.compare(a, c) < 0, a + " " + b + " " + c);
                    }
                }
            }
        }
    }

    @Test
    void changesDialogShowsTheAuthorAndAccepts() throws Exception {
        typeBefore("two", "more ");
        window.raise(TextEvent.PREVIOUS_OPERATION_ACTION, null);
        window.raiseLater(TextEvent.SHOW_TRACK_CHANGES_DIALOG, null);
        final TrackedChangeDialog dialog = BeanWindow.window(TrackedChangeDialog.class);
        assertTrue(BeanWindow.onEdt(new Callable<Boolean>() {
            public Boolean call() {
                for (JLabel label : BeanWindow.components(dialog, JLabel.class)) {
                    if ("Ann".equals(label.getText())) {
                        return true;
                    }
                }
                return false;
            }
        }));
        BeanWindow.click(dialog, "accept");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.bean.getOperationManager().getOperations().isEmpty();
            }
        });
        // opened again after the change it showed was accepted from the toolbar, it accepts the one now there
        typeBefore("two", "even ");
        BeanWindow.click(dialog, "nextChange");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "even ".equals(selected());
            }
        });
        window.raise(TextEvent.ACCEPT_ALL_CHANGES_ACTION, null);
        typeBefore("two", "last ");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                dialog.dispose();
                return null;
            }
        });
        window.raiseLater(TextEvent.SHOW_TRACK_CHANGES_DIALOG, null);
        final TrackedChangeDialog again = BeanWindow.window(TrackedChangeDialog.class);
        BeanWindow.click(again, "accept");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.bean.getOperationManager().getOperations().isEmpty();
            }
        });
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                again.dispose();
                return null;
            }
        });
    }
}
