/*
 * Drives one shared ELJBean, shown in a BeanWindow before all tests and closed after them, through
 * the calls a host program makes. Each bean call runs inside onEdt, so it happens on the Swing
 * event thread and its result comes back to the test thread for the assertions. Listeners, custom
 * tags, paste filters, bundles and configurations that one test adds to the shared bean stay for
 * later ones, so tests that need certain content set the body first. Tests of constructor variants
 * or separate windows build beans of their own.
 */
package com.lorvoria.editlive;

import static app.editor.BeanWindow.named;
import static app.editor.BeanWindow.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.editor.BeanWindow;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host program's jobs, on an ELJBean in a window as BeanExample makes it, with the default
 * configuration.
 */
class ELJBeanTest {

    private static ELJBean bean;

    /**
     * Owns the frame around the bean; stop closes it after the last test.
     */
    private static BeanWindow window;

    @BeforeAll
    static void start() throws Exception {
        // The supplier ELJBean::new resolves to the no-argument constructor, so the bean gets the
        // default configuration.
        window = BeanWindow.show(ELJBean::new);
        bean = window.bean;
    }

    @AfterAll
    static void stop() throws Exception {
        window.close();
    }

    @Test
    void dirtyFlagFollowsTheHost() throws Exception {
        // Setting and reading the flag in one event-thread task means no queued edit can change it
        // between the two calls.
        assertTrue(onEdt(() -> {
            bean.setDirty(true);
            return bean.isDirty();
        }));
        assertFalse(onEdt(() -> {
            bean.setDirty(false);
            return bean.isDirty();
        }));
        // a typed character makes the document dirty again
        onEdt(() -> {
            // This goes through the pane's key-typed action rather than setBody, so the flag is
            // set by a real edit.
            type(bean, 'x');
            return null;
        });
        // Read in a separate task, after the typing task has finished.
        assertTrue(onEdt(bean::isDirty));
        // showing the source view, and the design view again, is no edit
        assertFalse(onEdt(() -> {
            bean.setDirty(false);
            // The mode is checked between the two view switches, so the test knows the source view
            // really was shown.
            bean.raiseEvent(new TextEvent(this, TextEvent.TEXT_VIEW_ACTION, null, 0));
            assertEquals(com.lorvoria.editlive.mode.EditorMode.CODE, bean.getEditorMode());
            bean.raiseEvent(new TextEvent(this, TextEvent.DESIGN_VIEW_ACTION, null, 0));
            return bean.isDirty();
        }));
    }

    /** A character typed at the caret: the pane's key-typed action, as a key press runs it. */
    private static void type(ELJBean bean, char c) {
        // The ActionEvent's command string carries the character, and the keymap's default action
        // inserts that string at the caret.
        bean.getTextPane().getKeymap().getDefaultAction().actionPerformed(
                new java.awt.event.ActionEvent(bean.getTextPane(), java.awt.event.ActionEvent.ACTION_PERFORMED, String.valueOf(c)));
    }

    @Test
    void selectionIsQueried() throws Exception {
        String selected = onEdt(() -> {
            bean.setBody("<p>alpha beta <a href=\"http://h.test/\">gamma</a></p>");
            // Offsets come from the model text, which has no tags, not from the HTML string.
            String text = bean.getTextPane().getDocument().getText(0, bean.getTextPane().getDocument().getLength());
            int at = text.indexOf("beta");
            bean.getTextPane().select(at, at + 4);
            return bean.getSelectedText();
        });
        // The check uses contains, so extra text or markup around "beta" in the answer still
        // passes.
        assertTrue(selected.contains("beta"), selected);
        assertEquals("alpha", onEdt(() -> {
            // The model text begins at offset 1, so offset 3 falls inside "alpha".
            bean.getTextPane().setCaretPosition(3);
            return bean.getWordAtCursor();
        }));
        assertEquals("http://h.test/", onEdt(() -> {
            // With "alpha" at 1–5 and "beta" at 7–10, offset 14 falls inside "gamma", the linked
            // word.
            bean.getTextPane().setCaretPosition(14);
            return bean.getHyperlinkAtCursor();
        }));
    }

    @Test
    void charactersAndWordsAreCounted() throws Exception {
        int[] counts = onEdt(() -> {
            bean.setBody("<p>one two three</p>");
            return new int[] {bean.getCharacterCount(), bean.getWordCount()};
        });
        // 13 is 3 + 1 + 3 + 1 + 5: the letters of "one two three" plus its two spaces.
        assertEquals(13, counts[0]);
        assertEquals(3, counts[1]);
    }

    @Test
    void theOutputCharsetWritesTheFile() throws Exception {
        File saved = File.createTempFile("charset", ".html");
        onEdt(() -> {
            bean.setOutputCharacterSet("UTF-16");
            bean.setBody("<p>sixteen</p>");
            bean.setCurrentFile(saved);
            // The save action writes the current file using the output charset that was set just
            // before.
            bean.getAction("save").actionPerformed(new java.awt.event.ActionEvent(bean, 0, "save"));
            // Puts UTF-8 back, so later tests on the shared bean do not save in UTF-16.
            bean.setOutputCharacterSet("UTF-8");
            return null;
        });
        // Decoding as UTF-16 finds the markup only if the file was written in that charset.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-16").contains("<p>sixteen</p>"));
        assertThrows(IllegalArgumentException.class, () -> onEdt(() -> {
            // An unknown charset name is expected to throw IllegalArgumentException out through
            // onEdt.
            bean.setOutputCharacterSet("no-such-charset");
            return null;
        }));
    }

    @Test
    void configurationComesFromAFile() throws Exception {
        File config = File.createTempFile("config", ".xml");
        // The bean reads this one-menu, one-item configuration from the file given to the
        // five-argument constructor.
        Files.write(config.toPath(), "<editLiveConfig><menuBar><menu name=\"Only\"><menuItem name=\"mnuBold\"/></menu></menuBar></editLiveConfig>".getBytes("UTF-8"));
        ELJBean configured = onEdt(() -> new ELJBean(null, null, 400, 300, config));
        // The configured menu is looked up at index 1, so menu 0 is one that the configuration
        // does not name.
        assertEquals("Only", onEdt(() -> configured.getMenuBar().getMenu(1).getText()));
        onEdt(() -> {
            configured.setBody("<p>kept</p>");
            // Swaps the configuration at run time; the body was set just before so the test can
            // check that it survives the swap.
            configured.setConfigurationText("<editLiveConfig><menuBar><menu name=\"Text\"><menuItem name=\"mnuItalic\"/></menu></menuBar></editLiveConfig>");
            return null;
        });
        assertEquals("Text", onEdt(() -> configured.getMenuBar().getMenu(1).getText()));
        // the new configuration keeps the document, and the size the bean was made with
        assertEquals("<p>kept</p>", onEdt(configured::getBody));
        // 400 × 300 are the width and height passed to the constructor above.
        assertEquals(new java.awt.Dimension(400, 300), onEdt(configured::getPreferredSize));
        onEdt(() -> {
            // This bean does not belong to the window, so the test cleans it up itself.
            configured.cleanup();
            return null;
        });
    }

    @Test
    void barsAndInfoBarsAreEmbedded() throws Exception {
        JPanel info = new JPanel();
        onEdt(() -> {
            bean.addInfobar(info);
            return null;
        });
        assertTrue(SwingUtilities.isDescendingFrom(info, bean));
        onEdt(() -> {
            // Both bars remain reachable through their getters; the checks below only require that
            // they are no longer inside the bean.
            bean.setMenuEmbedded(false);
            bean.setToolBarEmbedded(false);
            return null;
        });
        assertFalse(SwingUtilities.isDescendingFrom(bean.getMenuBar(), bean));
        assertFalse(SwingUtilities.isDescendingFrom(bean.getToolBar(), bean));
        // a new configuration's bars stay out of the bean
        String standard = new String(ELJBean.class.getResourceAsStream("/app/editor/standard.xml").readAllBytes(), "UTF-8");
        // Reloads the standard configuration read from the classpath above; the unembedded setting
        // has to hold across the reload.
        onEdt(() -> {
            bean.setConfigurationText(standard);
            return null;
        });
        assertFalse(SwingUtilities.isDescendingFrom(bean.getMenuBar(), bean));
        assertFalse(SwingUtilities.isDescendingFrom(bean.getToolBar(), bean));
        // nor does leaving read-only put the toolbar back in
        onEdt(() -> {
            // Switching read-only on and off must not re-embed the toolbar.
            bean.setReadOnly(true);
            bean.setReadOnly(false);
            return null;
        });
        assertFalse(SwingUtilities.isDescendingFrom(bean.getToolBar(), bean));
        // embedded again in a read-only editor, the toolbar shows once it is editable
        assertFalse(onEdt(() -> {
            bean.setReadOnly(true);
            bean.setMenuEmbedded(true);
            bean.setToolBarEmbedded(true);
            // Taken while the bean is still read-only, so an embedded toolbar must not be showing
            // yet.
            boolean shown = SwingUtilities.isDescendingFrom(bean.getToolBar(), bean);
            bean.setReadOnly(false);
            return shown;
        }));
        assertTrue(SwingUtilities.isDescendingFrom(bean.getToolBar(), bean));
    }

    @Test
    void userNameIsTheAuthors() throws Exception {
        List<TextEvent> events = new ArrayList<>();
        EventListener listener = events::add;
        onEdt(() -> {
            bean.addEditorEventListener(listener);
            bean.setUsername("Ann");
            // Removed so the listener records nothing from later tests on the shared bean.
            bean.removeEditorEventListener(listener);
            return null;
        });
        // Action commands are ints, so == compares them; the username travels as the event's extra
        // object.
        assertTrue(events.stream().anyMatch(e -> e.getActionCommand() == TextEvent.SET_USERNAME && "Ann".equals(e.getExtraObject())));
    }

    @Test
    void hostListensToAndRaisesEvents() throws Exception {
        List<Integer> seen = new ArrayList<>();
        EventListener listener = e -> seen.add(e.getActionCommand());
        onEdt(() -> {
            bean.addEditorEventListener(listener);
            // The listener records any command it is given; the event raised after removal must
            // not arrive, so the list holds exactly one 999.
            bean.raiseEvent(new TextEvent(this, 999, null, 0));
            bean.removeEditorEventListener(listener);
            bean.raiseEvent(new TextEvent(this, 999, null, 0));
            return null;
        });
        assertEquals(List.of(999), seen);
    }

    @Test
    void namedActionsAreRun() throws Exception {
        assertEquals("<p>a <strong>b</strong></p>", onEdt(() -> {
            bean.setBody("<p>a b</p>");
            // The model text starts at offset 1, so 3–4 selects the "b" of "a b".
            bean.getTextPane().select(3, 4);
            bean.getActionController().getAction("bold").actionPerformed(new java.awt.event.ActionEvent(bean, 0, "bold"));
            return bean.getBody();
        }));
    }

    @Test
    void customTagsAreRegistered() throws Exception {
        assertEquals("<p>a <notice>b</notice> c</p>", onEdt(() -> {
            // Registering the tag lets the body keep <notice> through setBody and getBody.
            bean.registerCustomInlineTag("notice", null, "Notice", null, "/Notice", null);
            bean.setBody("<p>a <notice>b</notice> c</p>");
            return bean.getBody();
        }));
        // A registered empty tag goes in at the cursor, with what follows it.
        assertEquals("<p>a<marker><notice>z</notice></p>", onEdt(() -> {
            bean.registerCustomEmptyTag("marker", null, "Marker", null);
            bean.setBody("<p>a</p>");
            // A collapsed selection at offset 2 puts the caret just after "a".
            bean.getTextPane().select(2, 2);
            bean.insertHTMLAtCursor("<marker></marker><notice>z</notice>");
            return bean.getBody();
        }));
        // The registered tag is drawn by its decorated view.
        assertTrue(onEdt(() -> drawnBy(bean.getTextPane().getUI().getRootView(bean.getTextPane()), app.editor.DecoratedView.class)));
    }

    /**
     * Depth-first search below the given view; the view itself is never tested, only its
     * descendants, and it returns at the first match.
     */
    private static boolean drawnBy(javax.swing.text.View view, Class<?> type) {
        for (int i = 0; i < view.getViewCount(); i++) {
            if (type.isInstance(view.getView(i)) || drawnBy(view.getView(i), type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void localImagesGoThroughTheFileUploader() throws Exception {
        File image = File.createTempFile("local", ".png");
        // A real 4 × 4 PNG, so the body holds an image that can be loaded from the file URI.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        List<File> uploaded = new ArrayList<>();
        String body = onEdt(() -> {
            // The uploader records each file it gets and answers an address built from the file's
            // name; the body should then hold that address.
            bean.setFileUploader(file -> {
                uploaded.add(file);
                return "http://server.test/images/" + file.getName();
            });
            bean.setBody("<p><img src=\"" + image.toURI() + "\"></p>");
            bean.uploadLocalImages();
            return bean.getBody();
        });
        // Both sides are reduced to canonical paths, so the same file reached by a different path
        // still compares equal.
        assertEquals(List.of(image.getCanonicalFile()), List.of(uploaded.get(0).getCanonicalFile()));
        assertTrue(body.contains("http://server.test/images/" + image.getName()), body);
    }

    @Test
    void localeIsSetForTheUi() throws Exception {
        // the host's own strings name the menu items (250: undo)
        String undo = onEdt(() -> {
            // Set on the shared bean, yet it is the bean built next that shows the string, so the
            // bundle reaches beans created after it.
            bean.setCustomResourceBundle(new java.util.ListResourceBundle() {
                @Override
                protected Object[][] getContents() {
                    return new Object[][] {{"250", "Undo it"}};
                }
            });
            ELJBean other = new ELJBean(null, null, 400, 300, "<editLiveConfig><menuBar><menu name=\"Edit\"><menuItem name=\"mnuUndo\"/></menu></menuBar></editLiveConfig>");
            String text = other.getMenuBar().getMenu(1).getItem(0).getText();
            // The temporary bean is cleaned up inside the same task, once its item text has been
            // read.
            other.cleanup();
            return text;
        });
        assertEquals("Undo it", undo);
        // a locale with a country opens the help of its language, as its strings are (it opened English help)
        List<Object> help = new ArrayList<>();
        onEdt(() -> {
            // The locale is static and applies to beans built after it; it is reset to "en" below
            // for the other tests.
            ELJBean.setGlobalLocale("fr_CA");
            ELJBean other = new ELJBean(null, null, 400, 300, "<editLiveConfig/>");
            // Records the address carried by LINK_CLICKED events and an empty string for every
            // other event.
            other.addEditorEventListener(e -> help.add(e.getActionCommand() == TextEvent.LINK_CLICKED ? e.getExtraObject() : ""));
            other.getAction("showhelp").actionPerformed(new java.awt.event.ActionEvent(other, 0, "showhelp"));
            other.cleanup();
            ELJBean.setGlobalLocale("en");
            return null;
        });
        assertTrue(help.stream().anyMatch(u -> String.valueOf(u).endsWith("/fr/index.html")), help.toString());
    }

    @Test
    void hostComponentsJoinTheImageDialog() throws Exception {
        // A separate window whose toolbar has only the image-server button; the hook registers
        // HostImagePart by class, along with an empty argument array that suits its Object[]
        // constructor.
        BeanWindow window = BeanWindow.open("", "<toolbarButton name=\"tlbImageServer\"/>",
                host -> host.addImageDialogComponent(HostImagePart.class, new Object[0]));
        try {
            window.setBody("<p>Hello</p>");
            window.perform("imageserver");
            JDialog dialog = BeanWindow.window(JDialog.class);
            // Opens the host part through its button, whose text matches getButtonText.
            BeanWindow.click(dialog, "Host");
            onEdt(() -> {
                ((JTextField) named(dialog, "addressField")).setText("http://host.test/a.png");
                return null;
            });
            BeanWindow.click(dialog, "okButton");
            // Waits until the body shows the alt text that the host part added, instead of reading
            // the body only once.
            BeanWindow.waitFor(() -> window.body().contains("alt=\"from host\""));
        } finally {
            window.close();
        }
    }

    /** A host's part of the image dialog: its attributes make the image inserted. */
    public static final class HostImagePart implements ImageDialogComponent {
        /**
         * Takes the argument array given at registration and ignores it.
         */
        public HostImagePart(Object[] args) {
        }

        public void setImageDialog(ImageDialog dialog) {
        }

        public Map<String, ?> getAttributeMap(Map<String, ?> attributes) {
            // Copies the dialog's attributes before adding alt, so the map passed in is left
            // unchanged.
            Map<String, Object> map = new HashMap<>(attributes);
            map.put("alt", "from host");
            return map;
        }

        public String getButtonText() {
            return "Host";
        }

        public ImageIcon getButtonImage() {
            return null;
        }

        public JComponent getJComponent() {
            // Returns a new, empty panel on every call.
            return new JPanel();
        }

        public void cleanUp() {
        }
    }

    @Test
    void pastedTextGoesThroughTheHostsFilters() throws Exception {
        // Replaces each occurrence of "secret" in the pasted contents.
        PasteFilter mask = contents -> contents.replace("secret", "XXXX");
        // The expected body holds the clipboard text twice, once from the action and once from the
        // pane's own paste, and both copies are filtered.
        assertEquals("<p>athe XXXXthe XXXX</p>", onEdt(() -> {
            bean.addPasteFilter(mask);
            bean.setBody("<p>a</p>");
            bean.getTextPane().setCaretPosition(2);
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("the secret"), null);
            bean.getAction("paste").actionPerformed(new java.awt.event.ActionEvent(bean, 0, "paste"));
            bean.getTextPane().paste(); // as the keyboard's paste does
            return bean.getBody();
        }));
    }

    @Test
    void withoutMenusOrWithABadConfigurationTheBeanInitsAndCleansUp() throws Exception {
        // With false, the bean comes up without an embedded menu bar but with its toolbar, as the
        // checks after init show.
        ELJBean other = onEdt(() -> new ELJBean(false));
        // The root element is never closed; the constructor still returns, and the failure is kept
        // for getLoadTimeErrorMessage.
        ELJBean broken = onEdt(() -> new ELJBean(null, null, 400, 300, "<editLiveConfig>"));
        List<Integer> seen = new ArrayList<>();
        onEdt(() -> {
            // Both beans are initialised here because BeanWindow does not show them.
            other.init();
            broken.init();
            assertFalse(SwingUtilities.isDescendingFrom(other.getMenuBar(), other));
            assertTrue(SwingUtilities.isDescendingFrom(other.getToolBar(), other));
            // The listener is added just before cleanup, so the only events it sees come from
            // cleanup.
            other.addEditorEventListener(e -> seen.add(e.getActionCommand()));
            other.cleanup();
            return null;
        });
        assertTrue(seen.contains(TextEvent.CLEAN_UP));
        assertTrue(onEdt(broken::getLoadTimeErrorMessage).contains("Invalid xml configuration"));
    }

    /** A crash (the bean's crash action, as a stalled layout runs it) tells the host and cleans the editor up. */
    @Test
    void aCrashTellsTheHostAndCleansUp() throws Exception {
        ELJBean crashing = onEdt(() -> new ELJBean(false));
        List<String> seen = new ArrayList<>();
        onEdt(() -> {
            crashing.init();
            crashing.addEditorEventListener(e -> seen.add("event " + e.getActionCommand()));
            crashing.addCrashListener(() -> seen.add("crash"));
            // The runnable from EditorThunk for this bean is run directly on the event thread; the
            // crash listener and the event listener record what it triggers.
            new EditorThunk(crashing).get().run();
            return null;
        });
        // its plugins hear the cleanup (event 6), so none outlives the closed editor
        assertTrue(seen.contains("crash") && seen.contains("event 6"), seen.toString());
    }
}
