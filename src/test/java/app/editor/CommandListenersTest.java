/*
 * Sends editor commands to one shared bean window the way bars and tools send them: by a named
 * action or a raised TextEvent, then checks the body HTML that results. Commands that open a modal
 * dialog are raised later, and the test finds that dialog and presses its OK button, clicks or
 * cancels in it on the event thread. body() first runs an empty task on the event thread, so
 * earlier queued work has finished before the HTML is read. Each test sets its own body first, but
 * the caret, the clipboard and the window carry over between tests.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The commands that the listener factories route, sent as the bars and tools send them to the
 * bean in a window.
 */
class CommandListenersTest {

    /**
     * One window for the whole class, opened before the first test and closed after the last; no
     * test may close it.
     */
    private static BeanWindow window;

    @BeforeAll
    static void open() throws Exception {
        window = BeanWindow.open("");
    }

    @AfterAll
    static void close() throws Exception {
        window.close();
    }

    /** Runs the named action as its toolbar button does, and answers the body after it. */
    private static String perform(final String action) throws Exception {
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // The action is looked up by name on the bean and fired with that name as the
                // command, as a toolbar button would fire it.
                window.bean.getAction(action).actionPerformed(new ActionEvent(window.bean, ActionEvent.ACTION_PERFORMED, action));
                return null;
            }
        });
        return body();
    }

    /** The body, once what the command left on the event thread has run. */
    private static String body() throws Exception {
        BeanWindow.onEdt(new Callable<Void>() {
            // Does nothing: because the event thread runs tasks in order, waiting for this one
            // means everything the command queued before it has run.
            public Void call() {
                return null;
            }
        });
        // Whitespace runs collapse to one space and the ends are trimmed, so expected strings
        // ignore how the writer breaks lines.
        return window.body().replaceAll("\\s+", " ").trim();
    }

    @Test
    void alignmentCentresTheParagraph() throws Exception {
        window.setBody("<p>one</p><p>two</p>");
        window.select("two");
        // The space the writer may put after the opening quote of a style value is dropped before
        // comparing.
        assertEquals("<p>one</p><p style=\"text-align: center;\">two</p>",
                perform("aligncenter").replace("style=\" ", "style=\""));
    }

    @Test
    void tableGridInsertsATableThatDeleteTableRemoves() throws Exception {
        window.setBody("<p>one</p><p>two</p>");
        window.select("one");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // Collapses the selection to its end, leaving the caret just after "one".
                window.bean.getEditorPane().setCaretPosition(window.bean.getEditorPane().getSelectionEnd());
                return null;
            }
        });
        // The grid of the insert table menu sends the columns as the width, the rows as the height.
        window.raise(TextEvent.INSERT_TABLE_WIZARD_ACTION, new Dimension(2, 1));
        // The Dimension(2, 1) gives two cells in one row.
        assertEquals("<p>one</p><table><tr><td></td><td></td></tr></table><p>two</p>", body());
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // The caret in the new table's first cell.
                final ElementIterator elements = new ElementIterator(window.bean.getEditorPane().getDocument());
                Element cell = elements.first();
                // Walks the elements in document order to the first TD; with no cell, next would
                // return null and the loop would fail.
                while (cell.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.TD) {
                    cell = elements.next();
                }
                window.bean.getEditorPane().setCaretPosition(cell.getStartOffset());
                return null;
            }
        });
        // Deleting with the caret in a cell removes the whole table and leaves the two paragraphs
        // as they were.
        assertEquals("<p>one</p><p>two</p>", perform("deltable"));
    }

    @Test
    void removeBookmarkUnwrapsTheBookmark() throws Exception {
        window.setBody("<p><a id=\"mark\">here</a> text</p>");
        // A selection inside the anchor's text is enough for the command to find the bookmark.
        window.select("er");
        assertEquals("<p>here text</p>", perform("removebookmark"));
    }

    @Test
    void editBookmarkTakesOkOnItsOwnName() throws Exception {
        window.setBody("<p><a id=\"mark\">here</a> text</p>");
        window.select("er");
        // Raised later so this thread stays free to find the modal dialog and press its OK button.
        window.raiseLater(TextEvent.BOOKMARK_ACTION, null);
        final BookmarkDialog dialog = BeanWindow.window(BookmarkDialog.class);
        BeanWindow.click(dialog, "okButton");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits until the dialog is gone; the body is then expected unchanged, since the
                // bookmark keeps its own name.
                return !BeanWindow.onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        return dialog.isShowing();
                    }
                });
            }
        });
        assertEquals("<p><a id=\"mark\">here</a> text</p>", body());
    }

    @Test
    void toolsPlaceTheCaret() throws Exception {
        window.setBody("<p>one</p><p>two</p>");
        final JTextPane pane = window.bean.getEditorPane();
        // The event carries a Position at offset 2, which falls inside "one"; body() is then
        // called only to let the event thread finish.
        window.raise(TextEvent.SET_CARET_POSITION, pane.getDocument().createPosition(2));
        body();
        assertEquals(Integer.valueOf(2), BeanWindow.onEdt(new Callable<Integer>() {
            public Integer call() {
                return pane.getCaretPosition();
            }
        }));
    }

    @Test
    void dateCommandTypesTheChosenDate() throws Exception {
        window.setBody("<p>on x</p>");
        window.select("x");
        window.raiseLater(TextEvent.INSERT_DATE_TIME_ACTION, null);
        final DateFormatDialog dialog = BeanWindow.window(DateFormatDialog.class);
        final String date = BeanWindow.onEdt(new Callable<String>() {
            public String call() {
                // The format chosen by default is read before OK is pressed, so the expected text
                // matches whatever the dialog offered.
                final String chosen = dialog.getSelectedFormat();
                for (AbstractButton button : BeanWindow.buttons(dialog)) {
                    if ("okButton".equals(button.getName())) {
                        button.doClick();
                    }
                }
                return chosen;
            }
        });
        assertEquals("<p>on " + date + "</p>", body());
    }

    /** Places the caret after the text. */
    private static void caretAfter(final String text) throws Exception {
        // Selects the text and then collapses the selection to its end, as in the table test.
        window.select(text);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                window.bean.getEditorPane().setCaretPosition(window.bean.getEditorPane().getSelectionEnd());
                return null;
            }
        });
    }

    /** The option pane of the dialog that shows now. */
    private static JOptionPane optionPane() throws Exception {
        final JDialog dialog = BeanWindow.window(JDialog.class);
        return BeanWindow.onEdt(new Callable<JOptionPane>() {
            public JOptionPane call() {
                // Takes the option pane to be the dialog's first content component, where
                // JOptionPane.createDialog places it.
                return (JOptionPane) dialog.getContentPane().getComponent(0);
            }
        });
    }

    @Test
    void ruleGoesInAtTheCaret() throws Exception {
        window.setBody("<p>one</p><p>two</p>");
        caretAfter("one");
        // A block goes beside the caret's paragraph, not into it.
        assertEquals("<p>one</p><hr><p>two</p>", perform("hrule"));
        // At the end of a paragraph with one after it the caret goes after the rule too.
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // With no selection, replaceSelection inserts at the caret, so where the "x" lands
                // shows where the rule left the caret.
                window.bean.getEditorPane().replaceSelection("x");
                return null;
            }
        });
        assertEquals("<p>one</p><hr><p>xtwo</p>", body());
        // So too before an empty paragraph that ends the document: no second one goes in.
        window.setBody("<p>one</p><p></p>");
        caretAfter("one");
        assertEquals("<p>one</p><hr><p></p>", perform("hrule"));
        // In a paragraph's middle the caret goes after the rule, so what is typed stays in a paragraph.
        window.setBody("<p>one two</p>");
        caretAfter("one ");
        perform("hrule");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                window.bean.getEditorPane().replaceSelection("x");
                return null;
            }
        });
        // The trailing space of "one " is written as a non-breaking space entity once it ends the
        // paragraph.
        assertEquals("<p>one&#160;</p><hr><p>xtwo</p>", body());
        // In an empty document too.
        window.setBody("");
        perform("hrule");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                window.bean.getEditorPane().replaceSelection("x");
                return null;
            }
        });
        assertEquals("<hr><p>x</p>", body());
        // Typed at the start of a list item after a rule, the text goes into the item.
        window.setBody("<p>one</p><hr><ul><li>two</li></ul>");
        // The selection runs from "one" over the text that follows it, so its end, and so the
        // caret, is the start of the list item.
        caretAfter("one\n ");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                window.bean.getEditorPane().replaceSelection("x");
                return null;
            }
        });
        assertEquals("<p>one</p><hr><ul><li>xtwo</li></ul>", body());
    }

    @Test
    void commentGoesInAtTheCaret() throws Exception {
        // In a heading too, which holds no paragraph.
        for (final String block : new String[] {"p", "h1"}) {
            window.setBody("<" + block + ">one</" + block + ">");
            caretAfter("one");
            window.raiseLater(TextEvent.INSERT_COMMENT, null);
            final JOptionPane prompt = optionPane();
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    // Setting the input value and then OK mimics typing the comment and pressing
                    // OK; setting the value closes the prompt.
                    prompt.setInputValue("note");
                    prompt.setValue(JOptionPane.OK_OPTION);
                    return null;
                }
            });
            assertEquals("<" + block + ">one<!--note--></" + block + ">", body());
        }
    }

    @Test
    void wordCountShowsTheCounts() throws Exception {
        window.setBody("<p>one two</p>");
        window.raiseLater(TextEvent.WORD_COUNT_ACTION, null);
        final JOptionPane message = optionPane();
        // "one two" has 2 words and 7 characters, counting the space, so the message shows 2 and 7
        // on two lines.
        assertEquals("2\n7", BeanWindow.onEdt(new Callable<Object>() {
            public Object call() {
                final Object counts = message.getMessage();
                message.setValue(JOptionPane.OK_OPTION);
                return counts;
            }
        }));
    }

    @Test
    void pasteSpecialPastesThePlainText() throws Exception {
        window.setBody("<p>one</p>");
        caretAfter("one");
        // Markup text goes on the system clipboard; paste special inserts it as text, so the tags
        // come back escaped.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("<b>two</b>"), null);
        assertEquals("<p>one&lt;b&gt;two&lt;/b&gt;</p>", perform("pastespecial"));
    }

    @Test
    void importAsksForTheFile() throws Exception {
        window.setBody("<p>one</p>");
        window.raiseLater(TextEvent.IMPORT_WORD_DOCUMENT, null);
        final JDialog dialog = BeanWindow.window(JDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                ((JFileChooser) dialog.getContentPane().getComponent(0)).cancelSelection();
                return null;
            }
        });
        assertEquals("<p>one</p>", body());
    }

    /** Presses the OK button of the dialog of that class once it shows. */
    private static <T extends JDialog> void pressOk(final Class<T> type) throws Exception {
        final T dialog = BeanWindow.window(type);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // Every button named okButton in the dialog is clicked.
                for (AbstractButton button : BeanWindow.buttons(dialog)) {
                    if ("okButton".equals(button.getName())) {
                        button.doClick();
                    }
                }
                return null;
            }
        });
    }

    @Test
    void formAndFieldGoInAndTakeTheirProperties() throws Exception {
        window.setBody("<p>one</p><p>two</p>");
        window.select("two");
        window.raiseLater(TextEvent.INSERT_FORM_ACTION, null);
        pressOk(FormDialog.class);
        // The selected paragraph is gone: the form, holding an empty paragraph, takes its place
        // after "one".
        assertEquals("<p>one</p><form><p></p></form>", body());
        window.setBody("<form><p>a</p></form>");
        caretAfter("a");
        window.raise(TextEvent.INSERT_TEXT_FIELD_ACTION, null);
        assertEquals("<form><p>a<input type=\"text\"></p></form>", body());
        // What is typed after a select field stays in the paragraph.
        window.raise(TextEvent.INSERT_SELECT_FIELD_ACTION, null);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                window.bean.getEditorPane().replaceSelection("x");
                return null;
            }
        });
        assertEquals("<form><p>a<input type=\"text\"><select></select>x</p></form>", body());
        // An option's label is written as text, so it reads back the same.
        window.setBody("<form><p><select><option>T &amp; &lt;J&gt;</option></select></p></form>");
        // The option is read back without a closing tag, and its escaped text is unchanged.
        assertEquals("<form><p><select><option>T &amp; &lt;J&gt;</select></p></form>", body());
        // A multiple select without a size shows four rows.
        window.setBody("<form><p><select multiple><option>a</option><option>b</option></select></p></form>");
        assertEquals(4, (int) BeanWindow.onEdt(new Callable<Integer>() {
            public Integer call() {
                // The first JList inside the editor pane is taken as the one that draws the select
                // field.
                return BeanWindow.components(window.bean.getEditorPane(), JList.class).get(0).getVisibleRowCount();
            }
        }));
        // The space after an empty text area stays, as after one with text.
        window.setBody("<p>a <textarea></textarea> x</p>");
        assertTrue(body().endsWith("</textarea> x</p>"), body());
        window.setBody("<form><p>a<input type=\"text\"></p></form>");
        // The field's properties: its name.
        caretAfter("a");
        window.raiseLater(TextEvent.FORM_FIELD_PROPERTIES_ACTION, null);
        final TextInputDialog dialog = BeanWindow.window(TextInputDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                final List<JTextField> fields = BeanWindow.components(dialog.getContentPane(), JTextField.class);
                // The first text field of the dialog is taken to be the name field.
                fields.get(0).setText("q");
                return null;
            }
        });
        pressOk(TextInputDialog.class);
        // The attributes are written in the attribute set's order, which may differ from run to run.
        final String named = body();
        assertTrue(named.startsWith("<form><p>a<input ") && named.contains(" type=\"text\"") && named.contains(" name=\"q\""), named);
    }

    /** A check box's properties come in its own dialog, which ticks it. */
    @Test
    void checkBoxPropertiesTickTheBox() throws Exception {
        window.setBody("<form><p>a<input type=\"checkbox\" name=\"c\"></p></form>");
        caretAfter("a");
        window.raiseLater(TextEvent.FORM_FIELD_PROPERTIES_ACTION, null);
        final CheckboxDialog dialog = BeanWindow.window(CheckboxDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // Ticks the first check box in the dialog before OK is pressed.
                BeanWindow.components(dialog.getContentPane(), JCheckBox.class).get(0).setSelected(true);
                return null;
            }
        });
        pressOk(CheckboxDialog.class);
        assertTrue(body().contains("checked"), body());
    }

    /** Clearing a text area's value in its properties dialog empties the text area. */
    @Test
    void textAreaPropertiesClearTheValue() throws Exception {
        window.setBody("<form><p>a<textarea>old</textarea></p></form>");
        caretAfter("a");
        window.raiseLater(TextEvent.FORM_FIELD_PROPERTIES_ACTION, null);
        final TextAreaDialog dialog = BeanWindow.window(TextAreaDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // Empties the first text area in the dialog, which holds the field's value.
                BeanWindow.components(dialog.getContentPane(), JTextArea.class).get(0).setText("");
                return null;
            }
        });
        pressOk(TextAreaDialog.class);
        // A cleared text area is expected to be written holding a single space.
        assertTrue(body().contains("<textarea> </textarea>"), body());
    }
}
