/*
 * Drives the editor's text pane with synthetic mouse and key events to check input handling:
 * clicks on a media embed, the deleting keys at a table cell's edges, the cursor near a table's
 * top edge, and the colour dialog's hex field. Each test opens its own BeanWindow and closes it at
 * the end. Work on the pane runs on the event thread through BeanWindow.onEdt, which hands back
 * the callable's result to the test thread.
 */
package com.lorvoria.editlive.java2.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.editor.BeanWindow;
import app.editor.ColorChooserDialog;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EditorInputTest {

    /** A click on a media embed selects it, a double-click asks for its properties (355). */
    @Test
    void clicksOnAnEmbedReachItsView() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        // The listener adds from the event thread and the assertion reads on the test thread,
        // hence a thread-safe list.
        final List<Integer> ids = new CopyOnWriteArrayList<Integer>();
        try {
            window.setBody("<p>before</p><div class=\"lorvoria-embed\" data-lorvoria-embed=\"video\"><p>clip</p></div><p>after</p>");
            final JTextPane pane = (JTextPane) window.bean.getTextPane();
            final String selected = BeanWindow.onEdt(() -> {
                // Registered before the clicks, so the double-click's command is recorded.
                window.bean.addEditorEventListener(e -> ids.add(e.getActionCommand()));
                final String all = pane.getDocument().getText(0, pane.getDocument().getLength());
                // One character into "clip" puts the point inside the embed's text rather than at
                // its edge.
                final Rectangle r = pane.modelToView(all.indexOf("clip") + 1);
                // Click count 1, then 2, at the same point: a single click, then a double-click; y
                // + 2 keeps the point inside the line's box.
                for (int count = 1; count <= 2; count++) {
                    pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                            r.x, r.y + 2, count, false, MouseEvent.BUTTON1));
                }
                return pane.getSelectedText();
            });
            assertEquals("clip", selected.trim());
            assertTrue(ids.contains(TextEvent.EDIT_MEDIA_DIALOG), ids.toString());
        } finally {
            window.close();
        }
    }

    /** Backspace at a cell's start and delete at its end leave the table's cells apart. */
    @Test
    void deletingKeysKeepToTheCell() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        try {
            // The body is set again on each pass, so both keys start from the same two-cell table.
            for (final int key : new int[]{KeyEvent.VK_BACK_SPACE, KeyEvent.VK_DELETE}) {
                window.setBody("<table><tr><td>aa</td><td>bb</td></tr></table>");
                final JTextPane pane = (JTextPane) window.bean.getTextPane();
                BeanWindow.onEdt(() -> {
                    final String all = pane.getDocument().getText(0, pane.getDocument().getLength());
                    // Backspace starts at the first character of "bb", the second cell's start;
                    // delete starts two past "aa", the first cell's end.
                    pane.setCaretPosition(key == KeyEvent.VK_BACK_SPACE ? all.indexOf("bb") : all.indexOf("aa") + 2);
                    pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
                    return null;
                });
                // An unchanged body shows that neither key removed a character across the cell
                // boundary or merged the cells.
                assertEquals("<table><tr><td>aa</td><td>bb</td></tr></table>", window.body());
            }
        } finally {
            window.close();
        }
    }

    /**
     * The pointer just inside a table's top edge offers column selection with the down
     * arrow cursor.
     */
    @Test
    void thePointerAtATablesTopEdgeOffersColumnSelection() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        window.setBody("<table border=\"1\"><tr><td>aa</td></tr></table>");
        final JTextPane pane = (JTextPane) window.bean.getTextPane();
        final Rectangle r = BeanWindow.onEdt(() -> pane.modelToView(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("aa")));
        // Moved up from the text; the event thread is not waited on, as a cursor image that does
        // not load holds it.
        SwingUtilities.invokeLater(() -> {
            // Steps up one pixel at a time from the text's top, at most 10 pixels, and stops as
            // soon as the cursor turns custom.
            for (int y = r.y; y > r.y - 10 && pane.getCursor().getType() != Cursor.CUSTOM_CURSOR; y--) {
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, r.x + 2, y, 0, false));
            }
        });
        // Polls the cursor from the test thread for up to 100 × 100 ms, about 10 seconds.
        for (int i = 0; i < 100 && pane.getCursor().getType() != Cursor.CUSTOM_CURSOR; i++) {
            Thread.sleep(100);
        }
        assertEquals(Cursor.CUSTOM_CURSOR, pane.getCursor().getType());
        window.close();
    }

    /** The colour dialog's hex field sets the colour that the text takes. */
    @Test
    void hexDigitsTypedInTheColourDialogColourTheText() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        try {
            window.setBody("<p>some words</p>");
            window.select("words");
            // Raised without waiting, so this thread is free to look up the dialog while it is
            // open.
            window.raiseLater(TextEvent.MENU_COLOR_ACTION, "");
            final ColorChooserDialog dialog = BeanWindow.window(ColorChooserDialog.class);
            BeanWindow.onEdt(() -> {
                // The first text field in the dialog takes the hex digits, and its default button
                // applies them.
                BeanWindow.components(dialog.getContentPane(), JTextField.class).get(0).setText("008000");
                dialog.getRootPane().getDefaultButton().doClick();
                return null;
            });
            // The digits 008000 come back as the CSS colour #008000 in the selected text's style.
            assertTrue(window.body().contains("color: #008000"), window.body());
        } finally {
            window.close();
        }
    }
}
