package com.lorvoria.editlive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.editor.DirectionSetting;
import app.editor.EditorCaret;
import app.editor.Token;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigBundle;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * The editing jobs as a host runs them: an ELJBean in a window, the commands broadcast as the
 * toolbar does, and the body read back with getBody.
 */
class EditingJobsTest {

    private static final String START = "<p>hello world again</p><p>second para</p>";

    /** "world" in START: the body starts at offset 1. */
    private static final int WORLD = 7;

    private static ELJBean bean;
    private static app.editor.BeanWindow window;

    @BeforeAll
    static void startBean() throws Exception {
        window = app.editor.BeanWindow.show(() -> {
            bean = new ELJBean();
            // With an author known, turning track changes on asks for none.
            bean.setUsername("tester");
            return bean;
        });
    }

    @AfterAll
    static void closeBean() throws Exception {
        window.close();
    }

    @BeforeEach
    void setBody() throws Exception {
        SwingUtilities.invokeAndWait(() -> bean.setBody(START));
        settle();
    }

    /** Lets the tasks the last call queued on the event thread run. */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    private static void select(int start, int end) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            final Caret caret = bean.getSelectionManager().getCaret();
            caret.setDot(start);
            caret.moveDot(end);
        });
    }

    private static String run(int command) throws Exception {
        return run(command, null, 0);
    }

    /** Broadcasts the command as its action does and answers the body after it. */
    private static String run(int command, Object extra, int extraInt) throws Exception {
        SwingUtilities.invokeAndWait(() -> bean.raiseEvent(new TextEvent(bean, command, extra, extraInt)));
        settle();
        return body();
    }

    private static String body() throws Exception {
        final String[] html = new String[1];
        SwingUtilities.invokeAndWait(() -> html[0] = bean.getBody().replaceAll("\\s+", " ").trim());
        return html[0];
    }

    @Test
    void insertHtmlAtCursor() throws Exception {
        select(WORLD, WORLD);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<b>X</b> y"));
        settle();
        // The text after an in-line tag stays in the caret's paragraph, its space too.
        assertEquals("<p>hello <b>X</b> yworld again</p><p>second para</p>", body());
        // Paragraphs go in order, at a paragraph's start as at its end (no empty one after them).
        select(22, 22);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<p>One</p><p>Two</p>"));
        select(40, 40);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<p>One</p><p>Two</p>"));
        settle();
        assertEquals("<p>hello <b>X</b> yworld again</p><p>One</p><p>Twosecond paraOne</p><p>Two</p>", body());
        // At the end of a paragraph with one after it, the caret's place, as a paste.
        select(21, 21);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<p>Hi</p>"));
        settle();
        assertEquals("<p>hello <b>X</b> yworld againHi</p><p>One</p><p>Twosecond paraOne</p><p>Two</p>", body());
        // Text after a block takes the caret paragraph's rest; a pre that ends the HTML keeps its last line
        // and leaves no empty paragraph after it.
        SwingUtilities.invokeAndWait(() -> bean.setBody(START));
        select(WORLD, WORLD);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<ul><li>i</li></ul> after"));
        settle();
        assertEquals("<p>hello&#160;</p><ul><li>i</li></ul><p>afterworld again</p><p>second para</p>", body());
        select(26, 26);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<p>para</p><pre>code</pre>"));
        settle();
        assertTrue(body().contains("<p>afterworld againpara</p><pre>code</pre><p>second para</p>"), body());
        // At a paragraph's start the HTML keeps its order and the paragraph follows it.
        select(36, 36);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<p>para</p><pre>code</pre>"));
        settle();
        assertTrue(body().endsWith("<pre>code</pre><p>para</p><pre>code</pre><p>second para</p>"), body());
        // Text after them takes the paragraph there, not bare.
        select(46, 46);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<p>para</p><pre>code</pre> tail"));
        settle();
        assertTrue(body().endsWith("<pre>code</pre><p>tailsecond para</p>"), body());
        // A rule that ends them at a paragraph's end stands alone, the caret after it.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p>one</p><p>two</p>"));
        select(4, 4);
        SwingUtilities.invokeAndWait(() -> { bean.insertHTMLAtCursor("<p>a</p><hr>"); bean.getEditorPane().replaceSelection("W"); });
        // At a paragraph's start, where it stands in the paragraph, what is typed after it stays too.
        select(1, 1);
        SwingUtilities.invokeAndWait(() -> { bean.insertHTMLAtCursor("<p>b</p><hr>"); bean.getEditorPane().replaceSelection("V"); });
        settle();
        assertEquals("<p>b</p><p><hr>Vonea</p><hr><p>Wtwo</p>", body());
        // In an empty paragraph the text after a block takes its place, leaving no empty one after it.
        for (String html : new String[] {"<p>a</p><p></p><p>b</p>", "<p>a</p><p></p>"}) {
            SwingUtilities.invokeAndWait(() -> bean.setBody(html));
            select(3, 3);
            SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<ul><li>i</li></ul> tail"));
            settle();
            assertEquals(html.replace("<p></p>", "<ul><li>i</li></ul><p>tail</p>"), body());
        }
        // In an empty document the caret goes after the HTML, in the body, for the next to follow it.
        SwingUtilities.invokeAndWait(() -> bean.setBody(""));
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<p>One</p><p>Two</p>"));
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<b>x</b>"));
        settle();
        assertEquals("<p>One</p><p>Two<b>x</b></p>", body());
        // The HTML's edge spaces stay, as in a paste.
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor(" <i>y</i> "));
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("z"));
        settle();
        assertEquals("<p>One</p><p>Two<b>x</b> <i>y</i> z</p>", body());
        // Inside a span with a class, a span with another class leaves the rest of the first as it was.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p><span class=\"a\">abcdef</span></p>"));
        select(3, 3);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<span class=\"b\">XYZ</span>"));
        settle();
        assertEquals("<p><span class=\"a\">ab</span><span class=\"b\">XYZ</span><span class=\"a\">cdef</span></p>", body());
        // The inserted run's own values win over the run it goes into.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p><font color=\"red\">abcdef</font></p>"));
        select(3, 3);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<font color=\"blue\">XYZ</font>"));
        settle();
        assertEquals("<p><font color=\"red\">ab<font color=\"blue\">XYZ</font>cdef</font></p>", body());
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p><b class=\"a\">abcdef</b></p>"));
        select(3, 3);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<b class=\"b\">XYZ</b>"));
        settle();
        assertEquals("<p><b class=\"a\">ab</b><b class=\"b\">XYZ</b><b class=\"a\">cdef</b></p>", body());
    }

    @Test
    void boldItalicUnderline() throws Exception {
        select(WORLD, WORLD + 5);
        assertEquals("<p>hello <strong>world</strong> again</p><p>second para</p>", run(TextEvent.BOLD_ACTION));
        assertEquals("<p>hello <strong><em>world</em></strong> again</p><p>second para</p>", run(TextEvent.ITALIC_ACTION));
        run(TextEvent.UNDO_ACTION);
        run(TextEvent.UNDO_ACTION);
        select(WORLD, WORLD + 5);
        assertEquals("<p>hello <span style=\"text-decoration: underline;\">world</span> again</p><p>second para</p>",
                run(TextEvent.UNDERLINE_ACTION).replace("style=\" ", "style=\""));
        // Underline off over selected cells leaves neither an empty span nor the other cells' underline gone.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td><td>c2</td></tr></table>"));
        settle();
        selectCells(2, 5);
        run(TextEvent.UNDERLINE_ACTION);
        selectCells(2, 5);
        assertEquals("<table><tr><td>c1</td><td>c2</td></tr></table>", run(TextEvent.UNDERLINE_ACTION));
        run(TextEvent.UNDO_ACTION);
        select(1, 3);
        assertEquals("<table><tr><td>c1</td><td><span style=\"text-decoration: underline;\">c2</span></td></tr></table>",
                run(TextEvent.UNDERLINE_ACTION).replace("style=\" ", "style=\""));
        // Strike then underline over cells still selected keeps both.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td><td>c2</td></tr></table>"));
        settle();
        selectCells(2, 5);
        run(TextEvent.STRIKE_ACTION);
        assertEquals("<table><tr><td><span style=\"text-decoration: underline line-through;\">c1</span></td><td><span style=\"text-decoration: underline line-through;\">c2</span></td></tr></table>",
                run(TextEvent.UNDERLINE_ACTION).replace("style=\" ", "style=\""));
    }

    @Test
    void superscript() throws Exception {
        select(WORLD, WORLD + 5);
        assertEquals("<p>hello <sup>world</sup> again</p><p>second para</p>", run(TextEvent.SUP_ACTION));
        // With the caret in a word, the word is formatted and the caret stays: text typed next goes in, none is replaced.
        select(WORLD + 2, WORLD + 2);
        run(TextEvent.SUB_ACTION);
        SwingUtilities.invokeAndWait(() -> bean.getEditorPane().replaceSelection("X"));
        assertEquals("<p>hello <sub>woXrld</sub> again</p><p>second para</p>", body());
        // Subscript over selected cells takes their superscript off, as superscript takes subscript.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td><sup>c1</sup></td><td><sup>c2</sup></td></tr></table>"));
        settle();
        selectCells(2, 5);
        assertEquals("<table><tr><td><sub>c1</sub></td><td><sub>c2</sub></td></tr></table>", run(TextEvent.SUB_ACTION));
        // Over cells of bold text, no empty tag is left after it.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td><b>c1</b></td><td><b>c2</b></td></tr></table>"));
        settle();
        selectCells(2, 5);
        assertEquals("<table><tr><td><b><sup>c1</sup></b></td><td><b><sup>c2</sup></b></td></tr></table>", run(TextEvent.SUP_ACTION));
        // Strike over underlined cells keeps the underline, as over underlined text.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td><td>c2</td></tr></table>"));
        settle();
        selectCells(2, 5);
        run(TextEvent.UNDERLINE_ACTION);
        selectCells(2, 5);
        assertEquals("<table><tr><td><span style=\"text-decoration: line-through underline;\">c1</span></td><td><span style=\"text-decoration: line-through underline;\">c2</span></td></tr></table>",
                run(TextEvent.STRIKE_ACTION).replace("style=\" ", "style=\""));
        // Over cells holding <u>, no empty span is left after their text.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td><u>c1</u></td><td><u>c2</u></td></tr></table>"));
        settle();
        selectCells(2, 5);
        assertEquals("<table><tr><td><u><span style=\"text-decoration: line-through underline;\">c1</span></u></td><td><u><span style=\"text-decoration: line-through underline;\">c2</span></u></td></tr></table>",
                run(TextEvent.STRIKE_ACTION).replace("style=\" ", "style=\""));
    }

    @Test
    void removeFormatting() throws Exception {
        select(WORLD, WORLD + 5);
        run(TextEvent.BOLD_ACTION);
        assertEquals(START, run(TextEvent.REMOVE_FORMATTING_ACTION));
        // Ctrl+Space, the menu's shortcut, removes it too.
        run(TextEvent.BOLD_ACTION);
        SwingUtilities.invokeAndWait(() -> bean.getEditorPane().dispatchEvent(new KeyEvent(bean.getEditorPane(),
                KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_SPACE, KeyEvent.CHAR_UNDEFINED)));
        settle();
        assertEquals(START, body());
        // So too with the whole document selected, from its very start.
        select(0, app.editor.BeanWindow.onEdt(() -> bean.getEditorPane().getDocument().getLength()));
        run(TextEvent.BOLD_ACTION);
        assertEquals(START, run(TextEvent.REMOVE_FORMATTING_ACTION));
    }

    @Test
    void formatPainter() throws Exception {
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p>hello <b><span style=\"color: #ff0000\">world</span></b> again</p>"));
        settle();
        select(WORLD + 2, WORLD + 2);
        run(TextEvent.FORMAT_PAINTER_ACTION);
        // The next selection made with the mouse takes the copied format.
        select(WORLD + 6, WORLD + 11);
        SwingUtilities.invokeAndWait(() -> bean.getEditorPane().dispatchEvent(new MouseEvent(bean.getEditorPane(),
                MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        settle();
        // The painted text has its own copy: removing the formatting from the source leaves it.
        select(WORLD, WORLD + 5);
        assertEquals("<p>hello world <b><span style=\"color: #ff0000;\">again</span></b></p>",
                run(TextEvent.REMOVE_FORMATTING_ACTION).replace("style=\" ", "style=\""));
        // Cells selected with the painter on are painted whole, not the text between their ends.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td><b>c1</b></td><td>c2</td><td>c3</td></tr></table>"));
        settle();
        select(2, 2);
        run(TextEvent.FORMAT_PAINTER_ACTION);
        selectCells(5, 8);
        SwingUtilities.invokeAndWait(() -> bean.getEditorPane().dispatchEvent(new MouseEvent(bean.getEditorPane(),
                MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        settle();
        assertEquals("<table><tr><td><b>c1</b></td><td><b>c2</b></td><td><b>c3</b></td></tr></table>", body());
    }

    @Test
    void customAndInlineTags() throws Exception {
        // An inline tag round the selection, as a button with action insertInlineTag sends it.
        select(WORLD, WORLD + 5);
        assertEquals("<p>hello <note>world</note> again</p><p>second para</p>", run(TextEvent.CUSTOM_ACTION, "note", TextEvent.CustomAction.INSERT_INLINE_TAG_ACTION));
        // Its properties (custompropertiesdialog "function:tag") go to the host as event 193.
        final Object[] properties = new Object[1];
        SwingUtilities.invokeAndWait(() -> bean.addEditorEventListener(e -> {
            if (e.getActionCommand() == TextEvent.SHOW_CUSTOM_PROPERTIES) {
                properties[0] = e.getExtraObject();
            }
        }));
        select(WORLD + 2, WORLD + 2);
        run(TextEvent.CUSTOM_ACTION, "showNote:note", TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG);
        assertEquals("world", ((java.util.Map<?, ?>) properties[0]).get("textcontent"));
        // The host answers with setproperties: the new text and attributes.
        final java.util.Map<Object, Object> changed = new java.util.HashMap<>((java.util.Map<?, ?>) properties[0]);
        changed.put("textcontent", "earth");
        changed.put("title", "t");
        assertEquals("<p>hello <note title=\"t\">earth</note> again</p><p>second para</p>", run(TextEvent.CUSTOM_ACTION, changed, TextEvent.CustomAction.SET_PROPERTIES));
        // Server code inserted at the cursor is a custom tag, as on load; edittag edits its code.
        select(WORLD + 2, WORLD + 2);
        SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<%= user %>"));
        settle();
        select(WORLD + 3, WORLD + 2);
        SwingUtilities.invokeLater(() -> bean.raiseEvent(new TextEvent(bean, TextEvent.EDIT_CUSTOM_TAG_ACTION, null, 0)));
        final app.editor.TagSourceDialog dialog = (app.editor.TagSourceDialog) app.editor.BeanWindow.window(javax.swing.JDialog.class);
        SwingUtilities.invokeAndWait(() -> dialog.textArea.setText("<%= name %>"));
        app.editor.BeanWindow.click(dialog, "okButton");
        settle();
        assertEquals("<p>hello <note title=\"t\">ea<%= name %>rth</note> again</p><p>second para</p>", body());
        // Selected forwards, as Shift+Right selects it, the tag is edited too.
        select(WORLD + 2, WORLD + 3);
        SwingUtilities.invokeLater(() -> bean.raiseEvent(new TextEvent(bean, TextEvent.EDIT_CUSTOM_TAG_ACTION, null, 0)));
        final app.editor.TagSourceDialog forwards = (app.editor.TagSourceDialog) app.editor.BeanWindow.window(javax.swing.JDialog.class);
        SwingUtilities.invokeAndWait(() -> forwards.textArea.setText("<%= id %>"));
        app.editor.BeanWindow.click(forwards, "okButton");
        settle();
        assertEquals("<p>hello <note title=\"t\">ea<%= id %>rth</note> again</p><p>second para</p>", body());
    }

    @Test
    void indentAndOutdent() throws Exception {
        select(WORLD, WORLD);
        assertEquals("<p style=\"margin-left: 20.0px;\">hello world again</p><p>second para</p>",
                run(TextEvent.INDENT_ACTION).replace("style=\" ", "style=\""));
        assertEquals(START, run(TextEvent.OUTDENT_ACTION));
    }

    @Test
    void bulletedList() throws Exception {
        select(3, 25);
        assertEquals("<ul><li>hello world again</li><li>second para</li></ul>", run(TextEvent.UNORDERED_LIST_ACTION));
        select(24, 24);
        assertEquals("<ul><li>hello world again<ul><li>second para</li></ul></li></ul>", run(TextEvent.INDENT_ACTION));
        assertEquals("<ul><li>hello world again</li><li>second para</li></ul>", run(TextEvent.OUTDENT_ACTION));
        select(3, 25);
        assertEquals(START, run(TextEvent.UNORDERED_LIST_ACTION));
        // Over two divs, selected from inside the first to inside the second: one list over both, undone whole.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<div>one</div><div>two</div>"));
        select(2, 7);
        assertTrue(run(TextEvent.UNORDERED_LIST_ACTION).endsWith("<ul><li>one</li><li>two</li></ul></div>"), body());
        assertEquals("<div>one</div><div>two</div>", run(TextEvent.UNDO_ACTION));
        // Select-all over a div (it selects the div whole) lists its text, not the body.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<div>one</div>"));
        run(TextEvent.SELECT_ALL_ACTION);
        assertEquals("<div><ul><li>one</li></ul></div>", run(TextEvent.UNORDERED_LIST_ACTION));
        assertEquals("<div>one</div>", run(TextEvent.UNDO_ACTION));
        // Over three divs: the paragraphs of the first two, under different divs, are removed each from its own.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<div>one</div><div>two</div><div>three</div>"));
        select(2, 12);
        assertTrue(run(TextEvent.UNORDERED_LIST_ACTION).endsWith("<ul><li>one</li><li>two</li><li>three</li></ul></div>"), body());
        assertEquals("<div>one</div><div>two</div><div>three</div>", run(TextEvent.UNDO_ACTION));
        // A list style (the menu's items) over divs: the emptied div goes, the style is set, no empty paragraph.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<div>one</div><div>two</div>"));
        select(2, 7);
        final MutableAttributeSet style = new SimpleAttributeSet();
        style.addAttribute(StyleConstants.NameAttribute, HTML.Tag.UL);
        style.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, "square");
        assertEquals("<div><ul style=\" list-style-type: square;\"><li>one</li><li>two</li></ul></div>",
                run(TextEvent.LIST_TYPE_ACTION, style, -1));
        // Selected cells, two of three or the whole table's, each get a list of their own.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td><td>c2</td><td>c3</td></tr></table>"));
        settle();
        selectCells(5, 8);
        assertEquals("<table><tr><td>c1</td><td><ul><li>c2</li></ul></td><td><ul><li>c3</li></ul></td></tr></table>",
                run(TextEvent.UNORDERED_LIST_ACTION));
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td></tr><tr><td>c2</td></tr></table>"));
        settle();
        selectCells(2, 5);
        assertEquals("<table><tr><td><ol><li>c1</li></ol></td></tr><tr><td><ol><li>c2</li></ol></td></tr></table>",
                run(TextEvent.ORDERED_LIST_ACTION));
        // Indent and outdent keep each cell's items in its own cell.
        selectCells(2, 5);
        run(TextEvent.INDENT_ACTION);
        selectCells(2, 5);
        assertEquals("<table><tr><td><ol><li>c1</li></ol></td></tr><tr><td><ol><li>c2</li></ol></td></tr></table>",
                run(TextEvent.OUTDENT_ACTION));
    }

    /** Selects the cells from the one at the first offset to the one at the second, as a drag across them does. */
    private static void selectCells(int from, int to) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            final EditorCaret caret = (EditorCaret) bean.getSelectionManager().getCaret();
            caret.setDot(from);
            caret.moveDot(to);
            caret.extendSelectionTo(to);
        });
    }

    /** Keys in a list: Enter adds an item and leaves the list on an empty last one; Backspace at an item's start takes it out. */
    @Test
    void listKeys() throws Exception {
        select(3, 25);
        run(TextEvent.UNORDERED_LIST_ACTION);
        press(30, KeyEvent.VK_ENTER);
        assertEquals("<ul><li>hello world again</li><li>second para</li><li></li></ul>", body());
        press(31, KeyEvent.VK_ENTER);
        assertEquals("<ul><li>hello world again</li><li>second para</li></ul><p></p>", body());
        press(19, KeyEvent.VK_BACK_SPACE);
        assertEquals("<ul><li>hello world again</li></ul><p>second para</p><p></p>", body());
        press(18, KeyEvent.VK_DELETE);
        assertEquals("<ul><li>hello world againsecond para</li></ul><p></p>", body());
    }

    /** Cut across two items joins the second into the first, and across an item and a paragraph too. */
    @Test
    void cutJoinsItems() throws Exception {
        // A cut after typing is an undo step of its own: undo gives back the cut text with the typed one.
        select(1, 1);
        SwingUtilities.invokeAndWait(() -> bean.getEditorPane().replaceSelection("a"));
        select(2, 4);
        run(TextEvent.CUT_ACTION);
        assertEquals("<p>ahello world again</p><p>second para</p>", run(TextEvent.UNDO_ACTION));
        SwingUtilities.invokeAndWait(() -> bean.setBody("<ul><li>one</li><li>two</li></ul><p>three</p>"));
        settle();
        select(3, 5);
        assertEquals("<ul><li>ontwo</li></ul><p>three</p>", run(TextEvent.CUT_ACTION));
        select(3, 7);
        assertEquals("<ul><li>onthree</li></ul>", run(TextEvent.CUT_ACTION));
        // Cut, paste and typing over selected cells empty them, each kept, the text going into the first.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td><td>c2</td><td>c3</td></tr></table>"));
        settle();
        selectCells(2, 5);
        assertEquals("<table><tr><td></td><td></td><td>c3</td></tr></table>", run(TextEvent.CUT_ACTION));
        select(3, 5);
        run(TextEvent.COPY_ACTION);
        selectCells(2, 4);
        assertEquals("<table><tr><td></td><td>c3</td><td></td></tr></table>", run(TextEvent.PASTE_ACTION));
        selectCells(1, 3);
        SwingUtilities.invokeAndWait(() -> bean.getEditorPane().replaceSelection("x"));
        assertEquals("<table><tr><td>x</td><td></td><td></td></tr></table>", body());
        // Copied cells pasted in a cell go in as a table nested in it, after the caret's paragraph.
        selectCells(1, 3);
        run(TextEvent.COPY_ACTION);
        select(2, 2);
        assertEquals("<table><tr><td>x<table><tr><td>x</td><td></td></tr></table></td><td></td><td></td></tr></table>",
                run(TextEvent.PASTE_ACTION));
    }

    /** Presses the key with the caret at the offset (or where it is, for -1), as a key pressed in the editor does. */
    private static void press(int offset, int key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            final JTextPane pane = bean.getEditorPane();
            if (offset >= 0) {
                pane.setCaretPosition(offset);
            }
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
        });
        settle();
    }

    @Test
    void tableRowsAndColumns() throws Exception {
        final LorvoriaAction merge = bean.getAction("merge");
        final LorvoriaAction split = bean.getAction("split");
        SwingUtilities.invokeAndWait(() -> bean.setBody(
                "<table><tr><td>c1</td><td>c2</td></tr><tr><td>c3</td><td>c4</td></tr></table>"));
        settle();
        // The caret in the first cell, "c1".
        select(2, 2);
        assertEquals("<table><tr><td>c1</td><td>c2</td></tr><tr><td></td><td></td></tr><tr><td>c3</td><td>c4</td></tr></table>",
                run(TextEvent.INSERT_ROW_ACTION));
        run(TextEvent.UNDO_ACTION);
        // A cell inserted with the caret inside "c1" goes before that cell, leaving its text whole.
        select(2, 2);
        assertEquals("<table><tr><td></td><td>c1</td><td>c2</td></tr><tr><td>c3</td><td>c4</td></tr></table>",
                run(TextEvent.INSERT_CELL_ACTION));
        run(TextEvent.UNDO_ACTION);
        // A table inserted there leaves c1 whole too: it goes in nested in c1, after its text; undo gives the cell back.
        select(2, 2);
        assertEquals("<table><tr><td>c1<table><tr><td></td></tr></table></td><td>c2</td></tr><tr><td>c3</td><td>c4</td></tr></table>",
                run(TextEvent.INSERT_TABLE_WIZARD_ACTION, new java.awt.Dimension(1, 1), 0));
        run(TextEvent.UNDO_ACTION);
        // At the end of a paragraph a table follows, it goes between the two, not into the first cell.
        final String body = body();
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p>mid</p>" + body));
        select(4, 4);
        assertEquals("<p>mid</p><table><tr><td></td></tr></table>" + body,
                run(TextEvent.INSERT_TABLE_WIZARD_ACTION, new java.awt.Dimension(1, 1), 0));
        SwingUtilities.invokeAndWait(() -> bean.setBody(body));
        select(2, 2);
        assertEquals("<table><tr><td>c2</td></tr><tr><td>c4</td></tr></table>", run(TextEvent.DELETE_COLUMN_ACTION));
        // Deleting the only column left takes the table (the row after an emptied row was skipped).
        // The change's listeners find the empty paragraph that takes the table's place already in the body.
        final javax.swing.text.Document doc = bean.getEditorPane().getDocument();
        final boolean[] stale = {false};
        final javax.swing.event.DocumentListener check = new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { }
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                final javax.swing.event.DocumentEvent.ElementChange c = e.getChange(com.lorvoria.editlive.common.ElementUtils.getBodyElement(doc));
                stale[0] |= c != null && c.getChildrenAdded().length > 0 && c.getElement().getElement(c.getIndex()) != c.getChildrenAdded()[0];
            }
        };
        doc.addDocumentListener(check);
        select(2, 2);
        assertEquals("", run(TextEvent.DELETE_COLUMN_ACTION));
        doc.removeDocumentListener(check);
        assertTrue(!stale[0]);
        run(TextEvent.UNDO_ACTION);
        run(TextEvent.UNDO_ACTION);
        // Cell properties with the caret in c1 take that cell.
        select(2, 2);
        SwingUtilities.invokeLater(() -> bean.raiseEvent(new TextEvent(bean, TextEvent.CELL_PROPERTIES_ACTION, null, 0)));
        final app.editor.TableCellDialog cell = app.editor.BeanWindow.window(app.editor.TableCellDialog.class);
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JTextField) app.editor.BeanWindow.named(cell, "jtxtID")).setText("k"));
        app.editor.BeanWindow.click(cell, "okButton");
        settle();
        assertEquals("<table><tr><td id=\"k\">c1</td><td>c2</td></tr><tr><td>c3</td><td>c4</td></tr></table>", body());
        run(TextEvent.UNDO_ACTION);
        // Shift+arrow from c1 into c2 selects the two cells (the caret-driven actions extend so).
        SwingUtilities.invokeAndWait(() -> {
            final EditorCaret caret = (EditorCaret) bean.getSelectionManager().getCaret();
            caret.setDot(2);
            caret.moveDot(5);
            caret.extendSelectionTo(5);
        });
        // Merge is offered while cells are selected, split in one cell.
        assertTrue(merge.isEnabled() && !split.isEnabled());
        assertEquals("<table><tr><td colspan=\"2\">c1c2</td></tr><tr><td>c3</td><td>c4</td></tr></table>",
                run(TextEvent.MERGE_ACTION));
        // The caret is left in the merged cell (it went after the table, so typing went there).
        assertEquals(1, (int) app.editor.BeanWindow.onEdt(() -> bean.getEditorPane().getCaretPosition()));
        select(2, 2);
        assertTrue(split.isEnabled() && !merge.isEnabled());
        assertEquals("<table><tr><td width=\"50%\">c1c2</td><td width=\"50%\"></td></tr><tr><td>c3</td><td>c4</td></tr></table>",
                run(TextEvent.SPLIT_ACTION));
        // A cell spanning three columns, split in two, leaves the row its three columns.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td colspan=\"3\">a</td></tr><tr><td>b</td><td>c</td><td>d</td></tr></table>"));
        settle();
        select(1, 1);
        assertEquals("<table><tr><td colspan=\"2\" width=\"50%\">a</td><td width=\"50%\"></td></tr><tr><td>b</td><td>c</td><td>d</td></tr></table>",
                run(TextEvent.SPLIT_ACTION));
        // Four cells merged keep their text in reading order (it went down the columns: c1c3c2c4).
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td><td>c2</td></tr><tr><td>c3</td><td>c4</td></tr></table>"));
        settle();
        selectCells(2, 11);
        assertEquals("<table><tr><td>c1c2c3c4</td></tr></table>", run(TextEvent.MERGE_ACTION));
        // A column inserted after a cell spanning two goes after both columns, in every row.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td colspan=\"2\">a</td></tr><tr><td>b</td><td>c</td></tr></table>"));
        settle();
        select(1, 1);
        assertEquals("<table><tr><td colspan=\"2\">a</td><td></td></tr><tr><td>b</td><td>c</td><td></td></tr></table>",
                run(TextEvent.INSERT_COLUMN_ACTION));
        // Delete with two cells selected empties them.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td>c1</td><td>c2</td></tr><tr><td>c3</td></tr></table>"));
        settle();
        SwingUtilities.invokeAndWait(() -> {
            final EditorCaret caret = (EditorCaret) bean.getSelectionManager().getCaret();
            caret.setDot(2);
            caret.moveDot(5);
            caret.extendSelectionTo(5);
            final JTextPane pane = bean.getEditorPane();
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        });
        settle();
        assertEquals("<table><tr><td></td><td></td></tr><tr><td>c3</td></tr></table>", body());
        // Cells holding lists too, the list's own keys leaving the selected cells alone.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<table><tr><td><ul><li>c1</li></ul></td><td><ul><li>c2</li></ul></td></tr><tr><td>c3</td></tr></table>"));
        settle();
        selectCells(2, 5);
        press(-1, KeyEvent.VK_BACK_SPACE);
        assertEquals("<table><tr><td><ul><li></li></ul></td><td><ul><li></li></ul></td></tr><tr><td>c3</td></tr></table>", body());
        // Delete table on a table that ends the document, then undo, gives the table back (the delete left
        // the document's elements one character short, so undo emptied it).
        final String last = "<p>one</p><table><tr><td>c1</td></tr><tr><td>c2</td></tr></table>";
        SwingUtilities.invokeAndWait(() -> bean.setBody(last));
        settle();
        select(5, 5);
        assertEquals("<p>one</p>", run(TextEvent.DELETE_TABLE_ACTION));
        run(TextEvent.UNDO_ACTION);
        assertEquals(last, body());
        // So too a table that ends the document inside a cell, which the range removal takes.
        final String inner = "<table><tr><td>b" + last.substring(10) + "</td></tr></table>";
        SwingUtilities.invokeAndWait(() -> bean.setBody(inner));
        settle();
        select(4, 4);
        assertEquals("<table><tr><td>b</td></tr></table>", run(TextEvent.DELETE_TABLE_ACTION));
        run(TextEvent.UNDO_ACTION);
        assertEquals(inner, body());
    }

    @Test
    void removeSection() throws Exception {
        SwingUtilities.invokeAndWait(() -> bean.setBody("<div class=\"s\"><p>in</p></div><p>out</p>"));
        settle();
        select(2, 2);
        assertEquals("<p>in</p><p>out</p>", run(TextEvent.REMOVE_SECTION_ACTION));
    }

    @Test
    void hyperlink() throws Exception {
        select(WORLD, WORLD + 5);
        // Custom action 1 inserts a link to the URL round the selection.
        assertEquals("<p>hello <a href=\"http://x.org\">world</a> again</p><p>second para</p>",
                run(TextEvent.CUSTOM_ACTION, "http://x.org", TextEvent.CustomAction.INSERT_HYPERLINK_ACTION));
        // Remove hyperlink with the caret in a link's bold part takes the whole link off.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p>a <a href=\"http://x.org\"><b>wor</b>ld</a> b</p>"));
        settle();
        select(4, 4);
        assertEquals("<p>a <b>wor</b>ld b</p>", run(TextEvent.REMOVE_HYPERLINK_ACTION));
    }

    @Test
    void contentLanguageAndDirection() throws Exception {
        // Right to left in a document with no right-to-left text, the paragraph is drawn so at once,
        // as one loaded so: "!" stands left of "abc", though "abc" and "def" are runs of their own,
        // and the space after "abc" stays between "abc" and "def".
        final JTextPane pane = bean.getEditorPane();
        final java.util.concurrent.Callable<Boolean> drawn = () -> pane.modelToView(8).x <= pane.modelToView(1).x
                && pane.modelToView(3).x < pane.modelToView(4).x && pane.modelToView(4).x < pane.modelToView(5).x;
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p>abc <b>def</b>!</p><p>second</p>"));
        select(2, 2);
        run(TextEvent.SET_TEXT_RTL);
        assertTrue(app.editor.BeanWindow.onEdt(drawn));
        // and it starts at the right edge, the paragraph after it still at the left
        assertTrue(app.editor.BeanWindow.onEdt(() -> pane.modelToView(1).x > pane.getWidth() / 2 && pane.modelToView(10).x < pane.getWidth() / 2));
        SwingUtilities.invokeAndWait(() -> bean.setDocument("<html><body><p dir=\"rtl\">abc <b>def</b>!</p></body></html>"));
        settle();
        assertTrue(app.editor.BeanWindow.onEdt(drawn));
        SwingUtilities.invokeAndWait(() -> bean.setBody(START));
        select(WORLD, WORLD + 5);
        final ConfigBundle arabic = ConfigBundle.of(Token.parse("Arabic").get(), Token.parse("ar").get(), DirectionSetting.RTL);
        assertEquals("<p>hello <span lang=\"ar\" dir=\"rtl\">world</span> again</p><p>second para</p>",
                run(TextEvent.CHANGE_CONTENT_LANG, arabic, 0));
        // Without a language the command clears it.
        assertEquals(START, run(TextEvent.CHANGE_CONTENT_LANG));
        // A row that mixes directions is drawn in visual order: the second right-to-left run
        // stands left of the first.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p>ab <b>\u05d0\u05d1</b><i>\u05d2\u05d3</i> cd</p><ul><li>one</li><li>two</li></ul><p>three</p>"));
        settle();
        final int[] x = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                x[0] = bean.getEditorPane().modelToView(5).x;
                x[1] = bean.getEditorPane().modelToView(7).x;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(x[1] < x[0], x[1] + " " + x[0]);
        // A click just right of a paragraph's end puts the caret at that end, not at the next one's start.
        assertEquals(15, (int) app.editor.BeanWindow.onEdt(() -> pane.viewToModel(new Point(pane.modelToView(15).x + 3, pane.modelToView(15).y + 5))));
        // Right to left, the paragraph is drawn so at once: "cd" stands left of "ab".
        select(2, 2);
        run(TextEvent.SET_TEXT_RTL);
        assertTrue(app.editor.BeanWindow.onEdt(() -> pane.modelToView(10).x < pane.modelToView(1).x));
        // The paragraphs that a cut moves are laid out again without a fault.
        final Throwable[] thrown = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            select(14, 16);
            assertTrue(run(TextEvent.CUT_ACTION).endsWith("<ul><li>ontwo</li></ul><p>three</p>"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertNull(thrown[0]);
        // A right-to-left paragraph that starts with a Latin letter keeps the space between "ab" and
        // the Hebrew word left of it.
        SwingUtilities.invokeAndWait(() -> bean.setBody("<p dir=\"rtl\">Q \u05e9\u05dc\u05d5\u05dd ab \u05e2\u05d5\u05dc\u05dd</p>"));
        settle();
        assertTrue(app.editor.BeanWindow.onEdt(() -> pane.modelToView(11).x < pane.modelToView(8).x));
    }

    @Test
    void trackedChangesAcceptAndReject() throws Exception {
        run(TextEvent.ENABLE_TRACK_CHANGES_ACTION);
        try {
            // A list put in at a paragraph's end is one change: rejected, the paragraphs stay apart.
            select(18, 18);
            SwingUtilities.invokeAndWait(() -> bean.insertHTMLAtCursor("<ul><li>a</li></ul>"));
            assertEquals(START, run(TextEvent.REJECT_ALL_CHANGES_ACTION));
            select(1, WORLD);
            // A tracked removal stays in the text until it is accepted: the body carries it as a change.
            assertTrue(run(TextEvent.CUT_ACTION).contains("<removedContent><p>hello"));
            assertEquals(START, run(TextEvent.REJECT_ALL_CHANGES_ACTION));
            select(WORLD, WORLD + 5);
            run(TextEvent.BOLD_ACTION);
            select(1, WORLD);
            run(TextEvent.CUT_ACTION);
            // Next from the start selects the removal, then the bold.
            select(1, 1);
            run(TextEvent.NEXT_OPERATION_ACTION);
            // The bold left to review is marked up in the body.
            final String accepted = run(TextEvent.ACCEPT_CHANGE_ACTION);
            assertTrue(accepted.matches("<p><change id=\"\\d+\" type=\"start\"><strong>world<change id=\"\\d+\" type=\"end\"></strong> again</p>"
                    + "<p>second para</p><div><trackchanges version=\"1.0\">.*<setproperties .*</trackchanges></div>"), accepted);
            run(TextEvent.NEXT_OPERATION_ACTION);
            assertEquals("<p>world again</p><p>second para</p>", run(TextEvent.REJECT_CHANGE_ACTION));
        } finally {
            run(TextEvent.DISABLE_TRACK_CHANGES_ACTION);
        }
    }
}
