package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The spelling dialog, checking and correcting as you type, and the thesaurus, in the
 * bean started with the shipped dictionary and thesaurus jars.
 */
class SpellingTest {

    static BeanWindow window;

    @BeforeAll
    static void open() throws Exception {
        window = BeanWindow.open("<spellcheck jar=\"" + BeanWindow.resource("/dictionaries/en_us_4_0.jar") + "\"/>"
                + "<thesaurus jar=\"" + BeanWindow.resource("/thesaurus/thes_am_6_0.jar") + "\"/>", "<toolbarButton name=\"tlbformatpainter\"/>", null);
    }

    @AfterAll
    static void close() throws Exception {
        window.close();
    }

    @Test
    void misspeltWordIsCheckedAsTypedAndOffersItsSuggestion() throws Exception {
        window.setBody("<p>A good documnet today.</p>");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "document".equals(window.firstMenuEntry("documnet"));
            }
        });
        assertFalse("document".equals(window.firstMenuEntry("good")));
        // typing before a word that ends the sentence rechecks all of it, not all but its last letter
        window.typeSpaceAfter("documnet");
        assertEquals(window.firstMenuEntry("good"), window.firstMenuEntry("today"));
        // the suggestion taken from the menu is an undo step of its own
        final String typed = window.body();
        window.takeFirstMenuEntry("documnet");
        final String corrected = window.body();
        window.raise(TextEvent.UNDO_ACTION, null);
        assertEquals(typed, window.body());
        window.raise(TextEvent.REDO_ACTION, null);
        assertEquals(corrected, window.body());
    }

    @Test
    void mendingAPartOfACompoundTakesItsSquiggleAway() throws Exception {
        // the part after the hyphen is a word of its own for the menu and the recheck
        window.setBody("<p>A half-tme job</p>");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "time".equals(window.firstMenuEntry("tme"));
            }
        });
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                JTextPane pane = window.bean.getEditorPane();
                pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("tme") + 1);
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'i'));
                return null;
            }
        });
        assertEquals(window.firstMenuEntry("job"), window.firstMenuEntry("time"));
        window.setBody("<p>A documnet O''Brien</p>");
        window.typeSpaceAfter("documnet");
        // the recheck ends at a doubled apostrophe instead of spinning there
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "document".equals(window.firstMenuEntry("documnet"));
            }
        });
    }

    @Test
    void spellingDialogReplacesTheMisspeltWord() throws Exception {
        // a repeated word is deleted with its space
        window.setBody("<p>This is a speling the the mistake</p>");
        final SpellCheckDialog dialog = window.spellingDialog("speling", "spelling");
        for (final String next : new String[] {"the", "mistake"}) {
            BeanWindow.click(dialog, "Change");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return BeanWindow.onEdt(new Callable<Boolean>() {
                        public Boolean call() {
                            return next.equals(dialog.problemField.getText());
                        }
                    });
                }
            });
        }
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                dialog.dispose();
                return null;
            }
        });
        assertEquals("<p>This is a spelling the mistake</p>", window.body().trim());
        // each change is an undo step, and redo brings it back
        window.raise(TextEvent.UNDO_ACTION, null);
        assertEquals("<p>This is a spelling the the mistake</p>", window.body().trim());
        window.raise(TextEvent.UNDO_ACTION, null);
        window.raise(TextEvent.REDO_ACTION, null);
        assertEquals("<p>This is a spelling the the mistake</p>", window.body().trim());
        // a repeated word that ends the text is deleted and the check finishes
        window.setBody("<p>A speling cat cat</p>");
        final SpellCheckDialog last = window.spellingDialog("speling", "spelling");
        BeanWindow.click(last, "Change");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return BeanWindow.onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        return "cat".equals(last.problemField.getText());
                    }
                });
            }
        });
        BeanWindow.click(last, "Change");
        BeanWindow.message(JOptionPane.INFORMATION_MESSAGE);
        assertEquals("<p>A spelling cat</p>", window.body().trim());
        // Change All puts the typed replacement in for the later occurrences too
        window.setBody("<p>A speling and a speling</p>");
        final SpellCheckDialog all = window.spellingDialog("speling", "spelling");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                all.changeField.setText("good");
                return null;
            }
        });
        BeanWindow.click(all, "Change All");
        BeanWindow.message(JOptionPane.INFORMATION_MESSAGE);
        assertEquals("<p>A good and a good</p>", window.body().trim());
    }

    @Test
    void spellingDialogListsEachSuggestionOnce() throws Exception {
        window.setBody("<p>A dogg ran</p>");
        window.raise(TextEvent.FORMAT_PAINTER_ACTION, null);
        final SpellCheckDialog dialog = window.spellingDialog("dogg", "dog");
        final List<?> suggestions = BeanWindow.onEdt(new Callable<List<?>>() {
            public List<?> call() {
                dialog.dispose();
                return Collections.list(dialog.suggestionModel.elements());
            }
        });
        assertEquals(new LinkedHashSet<Object>(suggestions).size(), suggestions.size(), suggestions.toString());
        // the dialog's closing leaves the format painter on, and its check mark with it
        assertTrue(BeanWindow.onEdt(() -> window.bean.getAction("formatpainter").isSelected()));
        window.raise(TextEvent.FORMAT_PAINTER_ACTION, null);
    }

    @Test
    void autocorrectReplacesTheWordWhenItEnds() throws Exception {
        window.setBody("<p>I saw teh</p>");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.firstMenuEntry("teh") != null;
            }
        });
        window.typeSpaceAfter("teh");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("I saw the");
            }
        });
        // the correction is an undo step of its own: undo keeps the typed space
        final String corrected = window.body();
        window.raise(TextEvent.UNDO_ACTION, null);
        assertEquals("<p>I saw teh&#160;</p>", window.body().trim());
        window.raise(TextEvent.REDO_ACTION, null);
        assertEquals(corrected, window.body());
        // a key typed before the correction has finished goes after the space, not before it
        window.setBody("<p>I saw teh</p>");
        final JTextPane pane = window.bean.getEditorPane();
        BeanWindow.onEdt(() -> {
            pane.setCaretPosition(10);
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ' '));
            javax.swing.SwingUtilities.invokeLater(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x')));
            return null;
        });
        BeanWindow.waitFor(() -> window.body().contains("I saw the"));
        assertEquals("<p>I saw the x</p>", window.body().trim());
        // before a full stop the word is corrected too, and the caret goes on after the space
        window.setBody("<p>I recieve.</p>");
        window.typeSpaceAfter("recieve.");
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return BeanWindow.onEdt(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        JTextPane pane = window.bean.getEditorPane();
                        String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                        return text.contains("receive. ") && pane.getCaretPosition() == text.indexOf("receive. ") + 9;
                    }
                });
            }
        });
    }

    @Test
    void thesaurusRefusesWithoutALicenceKey() throws Exception {
        window.setBody("<p>A happy day</p>");
        window.select("happy");
        window.raiseLater(TextEvent.THESAURUS_DIALOG_ACTION, null);
        BeanWindow.message(JOptionPane.ERROR_MESSAGE);
        assertEquals("<p>A happy day</p>", window.body().trim());
    }
}
