/*
 * Tests the find-and-replace dialog that the bean opens when a find event is raised. Each test
 * opens its own window and closes it in a finally block. Text fields are filled on the Swing
 * thread through BeanWindow.onEdt. Dialog calls that end in an information message are queued with
 * invokeLater, leaving the test thread free to wait for that message through BeanWindow.message.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Find and replace, opened by the find command (77) in the bean.
 */
class FindReplaceTest {

    /**
     * Searches the component tree depth-first and returns the first JTextField that is not the
     * find field, compared by identity. If the dialog held several other text fields, the first in
     * component order would win. Returns null when there is none, and the callers use the result
     * without a null check.
     */
    private static JTextField replaceField(Container c, JTextField findField) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField && k != findField) {
                return (JTextField) k;
            }
            if (k instanceof Container) {
                JTextField f = replaceField((Container) k, findField);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    void replaceAllChangesEveryMatch() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        try {
            window.setBody("<p>cat one cat two cat three</p>");
            window.raise(TextEvent.FIND_ACTION, null);
            final FindReplaceDialog dialog = BeanWindow.window(FindReplaceDialog.class);
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    dialog.findField.setText("cat");
                    replaceField(dialog.getContentPane(), dialog.findField).setText("dog");
                    // The find field is as wide as the replace field.
                    assertEquals(replaceField(dialog.getContentPane(), dialog.findField).getWidth(), dialog.findField.getWidth());
                    // Replace All after two Find Next still replaces every match.
                    dialog.findNext();
                    dialog.findNext();
                    return null;
                }
            });
            // invokeLater returns at once, so the test thread is not held while replaceAll runs
            // and reports its count.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog.replaceAll();
                }
            });
            // the count of replacements is reported
            BeanWindow.message(JOptionPane.INFORMATION_MESSAGE);
            // The trim makes the comparison ignore whitespace around the serialized body.
            assertEquals("<p>dog one dog two dog three</p>", window.body().trim());
        } finally {
            window.close();
        }
    }

    @Test
    void matchCaseTicksInAOneLetterDocument() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        try {
            window.setBody("<p>a</p>");
            window.raise(TextEvent.FIND_ACTION, null);
            final FindReplaceDialog dialog = BeanWindow.window(FindReplaceDialog.class);
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    ((JCheckBox) BeanWindow.named(dialog.getContentPane(), "matchCaseCheckBox")).doClick();
                    dialog.findField.setText("A");
                    return null;
                }
            });
            // Queued for the same reason as replaceAll above: the not-found message is awaited on
            // the test thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog.findNext();
                }
            });
            // with match case on, "A" is not found in "a"
            BeanWindow.message(JOptionPane.INFORMATION_MESSAGE);
        } finally {
            window.close();
        }
    }
}
