package com.lorvoria.editlive;

import static app.editor.BeanWindow.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.editor.BeanWindow;
import app.editor.EditLivePane;
import app.editor.EditorCaret;
import app.editor.SourceEditorPane;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.mode.EditorMode;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The document jobs, run through the bean in a window as a host program makes it (BeanExample).
 */
class DocumentJobsTest {

    private static ELJBean bean;
    private static BeanWindow window;

    @BeforeAll
    static void openEditor() throws Exception {
        window = BeanWindow.show(ELJBean::new);
        bean = window.bean;
    }

    @AfterAll
    static void closeEditor() throws Exception {
        window.close();
    }

    /** Runs the step on the event thread, then lets what it posted run too. */
    private static <T> T onEdt(Callable<T> step) throws Exception {
        // References carry the result and the exception from the event thread back to this one.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(step.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        // This empty task runs after whatever the step posted, since the queue is first in, first
        // out. One level of posted work is done before the return.
        SwingUtilities.invokeAndWait(() -> { });
        if (failure.get() != null) {
            // The step's exception is rethrown on the test thread, after the posted work has run.
            throw failure.get();
        }
        return result.get();
    }

    /** Runs the named action as its menu item or toolbar button would. */
    private static void act(String name) throws Exception {
        onEdt(() -> {
            // The action's name serves as the command string.
            bean.getAction(name).actionPerformed(new ActionEvent(bean, ActionEvent.ACTION_PERFORMED, name));
            return null;
        });
    }

    private static EditLivePane pane() {
        return find(bean, EditLivePane.class);
    }

    private static String body() throws Exception {
        return onEdt(() -> bean.getBody());
    }

    /**
     * Unlike the UI tests there is no wait here; onEdt's drain of posted work is relied on.
     */
    private static void setBody(String html) throws Exception {
        onEdt(() -> {
            bean.setBody(html);
            return null;
        });
    }

    @Test
    void theBodyComesBackWithItsTextAndFormatting() throws Exception {
        setBody("<p>Hello <b>bold</b> world</p><ul><li>one</li></ul>");
        assertEquals("<p>Hello <b>bold</b> world</p><ul><li>one</li></ul>", body());
        // The space after an image at a paragraph's start stays.
        setBody("<p><img src=\"a.png\"> and text</p>");
        assertEquals("<p><img src=\"a.png\"> and text</p>", body());
        // Valueless attributes come back as checked does, not with the parser's "#DEFAULT".
        setBody("<p><input type=\"text\" disabled> <video controls src=\"a.mp4\"></video></p>");
        assertEquals("<p><input type=\"text\" disabled=\"disabled\"> <video controls=\"controls\" src=\"a.mp4\"></video></p>", body());
        // List items with no list around them load as they are given.
        setBody("<li>one</li><p>two</p>");
        assertEquals("<li>one</li><p>two</p>", body());
        // An input without a type is a text input and keeps its size.
        setBody("<p><input size=\"20\"></p>");
        assertTrue(body().contains("size=\"20\""), body());
    }

    @Test
    void theWholeDocumentComesBack() throws Exception {
        onEdt(() -> {
            bean.setDocument("<html><head><title>T1</title></head><body><p>doc para</p></body></html>");
            return null;
        });
        String document = onEdt(() -> bean.getDocument());
        assertTrue(document.contains("<title>T1</title>"), document);
        assertTrue(document.contains("<body><p>doc para</p></body>"), document);
        // a head with a comment and two style elements: their rules and import come back once, in one
        onEdt(() -> {
            bean.setDocument("<html><head><!-- c --><style>@import url('x.css'); p { color: red; }</style><style>h2 { color: blue; }</style></head><body><p>x</p></body></html>");
            return null;
        });
        document = onEdt(() -> bean.getDocument());
        // Splitting into two parts means exactly one style element and one @import are left.
        assertTrue(document.contains("h2") && document.split("<style").length == 2 && document.split("@import").length == 2, document);
        // a body alone becomes the whole document
        onEdt(() -> {
            bean.setDocument("<p>One</p><p>Two</p>");
            return null;
        });
        assertTrue(onEdt(() -> bean.getDocument()).contains("<body><p>One</p><p>Two</p></body>"));
        // an empty body keeps the page's root
        setBody("");
        assertTrue(onEdt(() -> bean.getDocument()).startsWith("<html>"));
        // and is the page the editor starts with: what goes in takes a paragraph
        onEdt(() -> {
            bean.insertHTMLAtCursor("a");
            return null;
        });
        assertEquals("<p>a</p>", body());
    }

    @Test
    void theStyleSheetAppliesAndTheCharsetEncodesTheOutput() throws Exception {
        setBody("<p>red</p>");
        onEdt(() -> {
            bean.setStyles("p { color: #ff0000; }");
            return null;
        });
        assertTrue(onEdt(() -> bean.getStyles()).contains("color: #ff0000"));
        assertEquals("<p>red</p>", body());
        Color shown = onEdt(() -> {
            HTMLDocument document = (HTMLDocument) pane().getDocument();
            // The last offset falls in the only paragraph.
            Element paragraph = document.getParagraphElement(document.getLength() - 1);
            StyleSheet sheet = document.getStyleSheet();
            return sheet.getForeground(sheet.getRule(HTML.Tag.P, paragraph));
        });
        assertEquals(Color.RED, shown);
        // The background shorthand draws its colour.
        onEdt(() -> {
            bean.setStyles("body { background: #ffffcc }");
            return null;
        });
        BufferedImage shot = onEdt(() -> {
            // The pane is painted into an image so the drawn colour can be read. The pixel 20 in
            // from the right and top must be page background, with no text.
            BufferedImage image = new BufferedImage(pane().getWidth(), pane().getHeight(), BufferedImage.TYPE_INT_RGB);
            pane().paint(image.getGraphics());
            return image;
        });
        // The mask drops the alpha byte before comparing.
        assertEquals(0xffffcc, shot.getRGB(shot.getWidth() - 20, 20) & 0xffffff);
        // getStyles writes the colour, and not the parts that the shorthand leaves unset.
        String styles = onEdt(() -> bean.getStyles());
        assertTrue(styles.contains("background-color: #ffffcc;") && !styles.contains("null"), styles);

        onEdt(() -> {
            // US-ASCII cannot hold é (U+00E9), so it comes out as &#233;.
            bean.setOutputCharacterSet("US-ASCII");
            bean.setBody("<p>caf\u00e9</p>");
            return null;
        });
        assertEquals("<p>caf&#233;</p>", body());
        onEdt(() -> {
            // UTF-8 is set back because later tests share the bean.
            bean.setOutputCharacterSet("UTF-8");
            return null;
        });
    }

    @Test
    void serverTagsAreCustomTagsWithContentByTheirId() throws Exception {
        setBody("<p>a <%= server %> c <?php echo 1; ?> d</p><script>var x = '<%= y %>';</script>");
        assertEquals("<p>a <%= server %> c <?php echo 1; ?> d</p><script>var x = '<%= y %>';</script>", body());
        String id = onEdt(() -> {
            // The map holds each id with its content, without the angle brackets: "%= server %".
            for (java.util.Map.Entry<String, String> tag : bean.getCustomTagController().getCustomTags().entrySet()) {
                if ("%= server %".equals(tag.getValue())) {
                    return tag.getKey();
                }
            }
            return null;
        });
        assertNotNull(id);
        // The id's number is not fixed, so the tag is found by its content and only the
        // elCustomTag prefix is checked.
        assertTrue(id.startsWith("elCustomTag"), id);
        assertEquals("%= server %", onEdt(() -> bean.getCustomTagContent(id)));
        // The design view shows the code as a custom tag image.
        assertTrue(onEdt(() -> pane().getText()).contains("id=\"" + id + "\""));
        onEdt(() -> {
            bean.setCustomTagContent(id, "%= other %");
            return null;
        });
        assertEquals("<p>a <%= other %> c <?php echo 1; ?> d</p><script>var x = '<%= y %>';</script>", body());
    }

    @Test
    void commentsInTheBodySurviveAndCanBeInserted() throws Exception {
        setBody("<p>x</p><!--mid--><p>y</p>");
        assertEquals("<p>x</p><!--mid--><p>y</p>", body());
        setBody("<p>Hello world</p>");
        onEdt(() -> {
            pane().setCaretPosition(6);
            bean.insertHTMLAtCursor("<!--hi-->");
            return null;
        });
        assertEquals("<p>Hello<!--hi--> world</p>", body());
    }

    @Test
    void aReadOnlyEditorLoadsWhatTheHostSetsButTakesNoTyping() throws Exception {
        setBody("<p>old</p>");
        // finally turns read-only off again, so a failure does not leave the shared bean
        // read-only.
        try {
            onEdt(() -> {
                bean.setReadOnly(true);
                bean.setBody("<p>new</p>");
                return null;
            });
            assertEquals("<p>new</p>", body());
            // the new body replaces the old one: the document holds one body
            String document = onEdt(() -> bean.getDocument());
            assertTrue(document.endsWith("<body><p>new</p></body></html>"), document);
            onEdt(() -> {
                pane().setCaretPosition(2);
                // An edit in read-only mode must leave the body unchanged.
                pane().replaceSelection("typed");
                return null;
            });
            assertEquals("<p>new</p>", body());
            // nor in the HTML source view: back in design view, the body is as it was
            act("htmlview");
            onEdt(() -> {
                SourceEditorPane source = find(bean, SourceEditorPane.class);
                source.setCaretPosition(source.getText().indexOf("new"));
                source.replaceSelection("typed");
                return null;
            });
            act("designview");
            assertEquals("<p>new</p>", body());
        } finally {
            onEdt(() -> {
                bean.setReadOnly(false);
                return null;
            });
        }
    }

    @Test
    void undoAndRedoAnEdit() throws Exception {
        setBody("<p>one</p>");
        onEdt(() -> {
            String text = pane().getDocument().getText(0, pane().getDocument().getLength());
            // The caret goes right after "one", so XYZ is appended to it.
            pane().setCaretPosition(text.indexOf("one") + 3);
            pane().replaceSelection("XYZ");
            return null;
        });
        assertEquals("<p>oneXYZ</p>", body());
        // the Edit menu offers undo as soon as there is an edit
        assertTrue(onEdt(() -> bean.getAction("undo").isEnabled()));
        act("undo");
        assertEquals("<p>one</p>", body());
        act("redo");
        assertEquals("<p>oneXYZ</p>", body());
        onEdt(() -> {
            pane().replaceSelection("T");
            // Clearing right after an edit must turn undo off at once.
            bean.clearUndos();
            return null;
        });
        assertFalse(onEdt(() -> bean.getAction("undo").isEnabled()));
        // what is typed after the clear is undone back to the clear, not past it
        String cleared = body();
        onEdt(() -> {
            pane().replaceSelection("U");
            return null;
        });
        act("undo");
        assertEquals(cleared, body());
        // the text has the focus back, and what is typed then goes into the body
        app.editor.BeanWindow.waitFor(() -> onEdt(() -> pane().isFocusOwner()));
        onEdt(() -> {
            pane().replaceSelection("V");
            return null;
        });
        assertTrue(body().contains("V"));
        // keys typed after an undo go where the undone keys went, not to the body's start
        setBody("<p>Alpha</p><p>Beta gamma</p>");
        onEdt(() -> {
            pane().setCaretPosition(pane().getDocument().getText(0, pane().getDocument().getLength()).indexOf(" gamma"));
            return null;
        });
        type(" new");
        act("undo");
        type("Q");
        assertEquals("<p>Alpha</p><p>BetaQ gamma</p>", body());
        // in an empty document the caret comes back in the body, not in the head where typing is lost
        setBody("");
        type("ab");
        act("undo");
        type("Q");
        assertEquals("<p>Q</p>", body());
        // undo after a setBody gives the text it replaced, with the last edit, then the steps before
        setBody("<p>Apple</p>");
        type("Z");
        // setBody is itself an undo step. The first undo gives AppleZ, the second removes the Z,
        // and two redos reach Banana.
        setBody("<p>Banana</p>");
        act("undo");
        assertEquals("<p>AppleZ</p>", body());
        act("undo");
        assertEquals("<p>Apple</p>", body());
        act("redo");
        act("redo");
        assertEquals("<p>Banana</p>", body());
        // and so in the source view
        act("htmlview");
        // The same source pane is reused after each switch of view below.
        SourceEditorPane source = find(bean, SourceEditorPane.class);
        onEdt(() -> {
            source.setCaretPosition(source.getText().indexOf("Banana"));
            source.replaceSelection("Y");
            return null;
        });
        setBody("<p>Cherry</p>");
        act("undo");
        assertTrue(onEdt(() -> source.getText()).contains("<p>YBanana</p>"));
        // in the source view the keyboard's cut and paste are undo steps of their own, and undo brings back no undone state
        setBody("<p>alpha beta</p><p>gamma delta</p>");
        onEdt(() -> {
            source.setCaretPosition(source.getText().indexOf("gamma"));
            source.replaceSelection("!");
            source.select(source.getText().indexOf("beta"), source.getText().indexOf("beta") + 4);
            return null;
        });
        // Ctrl+X cuts "beta". One undo brings it back and keeps the "!" typed before.
        sourceKey(source, KeyEvent.VK_X);
        act("undo");
        assertTrue(onEdt(() -> source.getText()).contains("<p>alpha beta</p><p>!gamma delta</p>"));
        onEdt(() -> {
            source.setCaretPosition(source.getText().indexOf("delta"));
            source.replaceSelection("?");
            return null;
        });
        // Ctrl+V pastes. Two undos remove the paste and the "?", and must not redo the cut undone
        // above.
        sourceKey(source, KeyEvent.VK_V);
        act("undo");
        act("undo");
        assertTrue(onEdt(() -> source.getText()).contains("<p>alpha beta</p><p>!gamma delta</p>"));
        // a body set there over an empty history is no undo step, as in the design view
        onEdt(() -> {
            // With an empty history, the setBody that follows must not become an undo step.
            bean.clearUndos();
            return null;
        });
        setBody("<p>fresh</p>");
        assertFalse(onEdt(() -> bean.getAction("undo").isEnabled()));
        // and after an undo there the caret is where the undone keys went, in the source as shown
        act("designview");
        act("htmlview");
        onEdt(() -> {
            source.setCaretPosition(source.getText().indexOf("fresh"));
            source.replaceSelection("new ");
            return null;
        });
        act("undo");
        onEdt(() -> {
            source.replaceSelection("Q");
            return null;
        });
        assertTrue(onEdt(() -> source.getText()).contains("<p>Qfresh</p>"));
        act("designview");
        // reading the body uploads its local images, and that rewrite is no undo step: redo still gives the undone keys
        File image = File.createTempFile("local", ".png");
        onEdt(() -> {
            // The uploader maps each local file to an address on the test server; reading the body
            // rewrites image sources with it.
            bean.setFileUploader(file -> "http://server.test/" + file.getName());
            return null;
        });
        setBody("<p>x<img src=\"" + image.toURI() + "\"></p>");
        type("Z");
        // Each body() read runs the upload rewrite, here between the undo steps.
        body();
        act("undo");
        body();
        act("redo");
        assertTrue(body().contains("Z"));
        onEdt(() -> {
            bean.setFileUploader(null);
            return null;
        });
    }

    /** Presses Ctrl and the key in the source view, as the keyboard does. */
    private static void sourceKey(SourceEditorPane source, int key) throws Exception {
        onEdt(() -> {
            // A Ctrl press alone reaches the key bindings; shortcuts need no KEY_TYPED.
            source.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** Presses and types each key of the text in the design pane, as the keyboard does. */
    private static void type(String text) throws Exception {
        onEdt(() -> {
            for (char c : text.toCharArray()) {
                // Bindings act on the press and text goes in on the typed event, so both are sent.
                pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            return null;
        });
    }

    @Test
    void cutAndPasteAfterSelectAll() throws Exception {
        setBody("<p>all of it</p>");
        act("selectall");
        act("cut");
        // Cutting everything leaves an empty body, not an empty paragraph.
        assertEquals("", body());
        act("paste");
        assertEquals("<p>all of it</p>", body());
        // Ctrl+A and Ctrl+C copy the body's text, not from the head's offset before it
        onEdt(() -> {
            for (int key : new int[] {KeyEvent.VK_A, KeyEvent.VK_C}) {
                // Ctrl+A then Ctrl+C; the clipboard's plain text must be the body text exactly.
                pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED));
            }
            return null;
        });
        assertEquals("all of it", onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
        // over cells selected by a drag, Ctrl+C copies the cells whole, as the copy command does
        setBody("<table><tr><td>c1</td><td>c2</td><td>c3</td></tr></table>");
        onEdt(() -> {
            EditorCaret caret = (EditorCaret) pane().getCaret();
            caret.setDot(2);
            caret.moveDot(5);
            caret.extendSelectionTo(5);
            pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        // The cells are read from the HTML flavour, whole, as the copy command gives them.
        assertTrue(String.valueOf(onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard()
                .getData(new DataFlavor("text/html;class=java.lang.String")))).contains("<td>c1</td><td>c2</td>"));
        // pasted HTML brings the class rule its content uses into the document's styles
        onEdt(() -> {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new HtmlTransfer(
                    "<html><head><style>.Note { color: red; }</style></head><body><p class=\"Note\">noted</p></body></html>"), null);
            bean.setBody("<p>start</p>");
            return null;
        });
        act("paste");
        String document = onEdt(() -> bean.getDocument());
        assertTrue(document.toLowerCase().contains(".note"), document);
    }

    @Test
    void pastedWordHtmlIsCleaned() throws Exception {
        String word = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><head>"
                + "<meta name=Generator content=\"Microsoft Word 15\"><style><!-- p.MsoNormal {margin:0in; "
                + "mso-pagination:widow-orphan;} --></style></head><body lang=EN-US style='tab-interval:.5in'>"
                + "<!--StartFragment--><table class=MsoTableGrid border=1 cellspacing=0 cellpadding=0><tr>"
                + "<td width=301 valign=top><p class=MsoNormal>Cell<o:p></o:p></p></td></tr></table>"
                + "<p class=MsoNormal><span style='mso-bidi-font-size:11pt'>Word <b>text</b>"
                + "<o:p></o:p></span></p><!--EndFragment--></body></html>";
        onEdt(() -> {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new HtmlTransfer(word), null);
            bean.setBody("<p>start</p>");
            // The caret goes to the last offset, in the only paragraph, so the paste lands after
            // "start".
            pane().setCaretPosition(pane().getDocument().getLength() - 1);
            return null;
        });
        act("paste");
        String pasted = body();
        assertTrue(pasted.contains("Word"), pasted);
        // a table whose cells hold paragraphs, as Word's do, stays a table
        assertTrue(pasted.contains("<td width=\"301\" valign=\"top\"><p>Cell</p></td>"), pasted);
        assertFalse(pasted.contains("o:p"), pasted);
        assertFalse(pasted.contains("mso-"), pasted);
        assertFalse(pasted.contains("MsoNormal"), pasted);
        // a spreadsheet cell whose text holds a dollar sign is pasted, not the whole paste lost
        String excel = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">"
                + "<body><table><tr><td><a name=\"RANGE!A1\">$5</a></td></tr></table></body></html>";
        onEdt(() -> {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new HtmlTransfer(excel), null);
            bean.setBody("<p>start</p>");
            pane().setCaretPosition(pane().getDocument().getLength() - 1);
            return null;
        });
        act("paste");
        pasted = body();
        assertTrue(pasted.contains("<td>$5</td>"), pasted);
        // Word's picture, with brackets in its file's name, is copied and the src points at the copy.
        final File picture = File.createTempFile("clip(1)", ".png");
        picture.deleteOnExit();
        // A real 4 by 3 PNG, so the copy has an image to read.
        javax.imageio.ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", picture);
        onEdt(() -> {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new HtmlTransfer(
                    word.replace("Word <b>", "<img src=\"file://" + picture.getPath() + "\">Word <b>")), null);
            bean.setBody("<p>start</p>");
            pane().setCaretPosition(pane().getDocument().getLength() - 1);
            return null;
        });
        act("paste");
        pasted = body();
        assertTrue(pasted.contains("<img") && !pasted.contains(picture.getName()), pasted);
    }

    @Test
    void saveAsWritesTheFileNewEmptiesTheEditorAndOpenReadsItBack(@TempDir File folder) throws Exception {
        File saved = new File(folder, "saved.html");
        setBody("<p>to save</p>");
        // choose posts the action because the file chooser is modal.
        choose("saveas", saved);
        String written = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("<body><p>to save</p></body>"), written);

        act("new");
        // After new, the body is empty but the document keeps its html root, and no file is
        // current.
        assertEquals("", body());
        assertTrue(onEdt(() -> bean.getDocument()).startsWith("<html>"));
        assertNull(onEdt(() -> bean.getCurrentFile()));
        choose("open", saved);
        assertEquals("<p>to save</p>", body());
        // lines typed into a new document, Enter between them, are paragraphs
        act("new");
        onEdt(() -> {
            pane().replaceSelection("one");
            // Enter goes in as a key press, since bindings act on the press.
            pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
            pane().replaceSelection("two");
            return null;
        });
        assertEquals("<p>one</p><p>two</p>", body());
    }

    /** Runs the file action, then picks the file in the file chooser it shows. */
    private static void choose(String action, File file) throws Exception {
        SwingUtilities.invokeLater(() -> bean.getAction(action)
                .actionPerformed(new ActionEvent(bean, ActionEvent.ACTION_PERFORMED, action)));
        JFileChooser chooser = null;
        // The chooser is polled for up to 100 times 50 ms, about five seconds, in any visible
        // window.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && find(window, JFileChooser.class) != null) {
                    chooser = find(window, JFileChooser.class);
                }
            }
        }
        assertNotNull(chooser);
        final JFileChooser shown = chooser;
        onEdt(() -> {
            shown.setSelectedFile(file);
            // approveSelection acts as the chooser's Open or Save button.
            shown.approveSelection();
            return null;
        });
    }

    @Test
    void theElementPathSelectsAnEnclosingElement() throws Exception {
        setBody("<p>Hello <b>bold</b> world</p><p>next</p>");
        LorvoriaAction path = onEdt(() -> {
            LorvoriaAction action = bean.getAction("select");
            // Offset 8 lies in the bold word, so the path holds b, then the paragraph.
            pane().setCaretPosition(8);
            return action;
        });
        onEdt(() -> {
            List<LorvoriaAction> items = path.getSubItems();
            // the innermost element comes first: b, then the paragraph that holds it
            assertEquals(2, items.size());
            // Index 1 is the paragraph; its selection, trimmed, is the paragraph's whole text.
            items.get(1).actionPerformed(new ActionEvent(bean, ActionEvent.ACTION_PERFORMED, "select"));
            return null;
        });
        assertEquals("Hello bold world", onEdt(() -> pane().getSelectedText()).trim());
    }

    @Test
    void theSourceViewShowsTheHtmlAndTakesEdits() throws Exception {
        setBody("<p>design</p>");
        // the default View menu: design view, then the HTML view
        onEdt(() -> {
            ((javax.swing.JMenuItem) bean.getMenuBar().getMenu(3).getMenuComponent(1)).doClick();
            return null;
        });
        assertEquals(EditorMode.CODE, onEdt(() -> bean.getEditorMode()));
        SourceEditorPane source = find(bean, SourceEditorPane.class);
        String html = onEdt(() -> source.getText());
        assertTrue(html.contains("<p>design</p>"), html);
        // HTML the host inserts goes in at the source's caret
        onEdt(() -> {
            source.setCaretPosition(html.indexOf("design"));
            bean.insertHTMLAtCursor("<b>host</b>");
            return null;
        });
        assertTrue(onEdt(() -> source.getText()).contains("<p><b>host</b>design</p>"));
        // Edit > Cut takes a selection out of the source
        onEdt(() -> {
            int at = source.getText().indexOf("design");
            source.select(at, at + 6);
            return null;
        });
        assertTrue(onEdt(() -> bean.getAction("cut").isEnabled()));
        act("cut");
        assertTrue(onEdt(() -> source.getText()).contains("<p><b>host</b></p>"));
        // and undo takes it back (the cut alone), redo brings it again
        act("undo");
        assertTrue(onEdt(() -> source.getText()).contains("<p><b>host</b>design</p>"));
        act("redo");
        assertTrue(onEdt(() -> source.getText()).contains("<p><b>host</b></p>"));
        // and the design view takes what redo brought back
        act("designview");
        assertEquals("<p><b>host</b></p>", body());
        act("htmlview");
        // typing in the source, then a paste there: undo takes back the paste alone
        onEdt(() -> {
            // Four characters past "</b></p>" is just after "</b>", inside the paragraph.
            source.setCaretPosition(source.getText().indexOf("</b></p>") + 4);
            source.replaceSelection("!");
            return null;
        });
        // The paste uses whatever the clipboard holds from earlier; undo must take back only that
        // paste and leave the "!".
        act("paste");
        act("undo");
        assertTrue(onEdt(() -> source.getText()).contains("<p><b>host</b>!</p>"));
        onEdt(() -> {
            // html was read before the edits above, so this sets the source back to one paragraph,
            // "edited".
            source.setText(html.replace("design", "edited"));
            return null;
        });
        act("designview");
        assertEquals(EditorMode.DESIGN, onEdt(() -> bean.getEditorMode()));
        assertEquals("<p>edited</p>", body());
        // a body the host sets while the source view shows is kept when the design view comes back
        act("htmlview");
        setBody("<p>from the host</p>");
        act("designview");
        assertEquals("<p>from the host</p>", body());
        // and a document it sets there shows in the source view at once
        act("htmlview");
        onEdt(() -> {
            bean.setDocument("<html><body><p>whole</p></body></html>");
            return null;
        });
        assertEquals("<p>whole</p>", body());
        // HTML the host inserts after typing in the source is an undo step of its own
        onEdt(() -> {
            source.setCaretPosition(source.getText().indexOf("whole"));
            source.replaceSelection("?");
            bean.insertHTMLAtCursor("<b>host</b>");
            return null;
        });
        act("undo");
        assertTrue(onEdt(() -> source.getText()).contains("<p>?whole</p>"));
        // a source that has lost its closing body tag is still read
        onEdt(() -> {
            // This source has no closing body or html tag.
            source.setText("<html><body><p>open</p>");
            return null;
        });
        assertTrue(onEdt(() -> bean.getDocument()).contains("<p>open</p>"));
        act("designview");
    }

    /** Pasted HTML, as a word processor puts it on the clipboard. */
    private static final class HtmlTransfer implements Transferable {
        private final String html;

        HtmlTransfer(String html) {
            this.html = html;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            try {
                // The HTML flavour comes first, then plain text.
                return new DataFlavor[] {new DataFlavor("text/html;class=java.lang.String"), DataFlavor.stringFlavor};
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Every flavour is claimed. getTransferData answers the HTML for text/html and fixed
            // plain text for any other flavour.
            return true;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) {
            return flavor.getMimeType().startsWith("text/html") ? html : "Word text";
        }
    }
}
