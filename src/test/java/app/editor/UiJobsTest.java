/*
 * Drives the editor bean through its own menus, toolbar combo boxes, popouts, dialogs and
 * synthetic mouse and key events, then checks the HTML the bean reports or the state of its
 * actions. One bean and its window are built once from a fixed configuration and shared by the
 * tests, while a listener collects each editor event the bean raises into a thread-safe list.
 * Swing work runs on the event thread through onEdt, and results are polled with waitFor because a
 * command may take effect after the call returns. Commands that open a modal dialog are queued
 * with invokeLater so the test thread stays free to find the dialog, drive it and dispose of it.
 */
package app.editor;

import static app.editor.BeanWindow.components;
import static app.editor.BeanWindow.onEdt;
import static app.editor.BeanWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.AppletLauncher;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the actions, bars and dialogs, run through the bean in a window as BeanExample makes
 * it: each command is chosen as the bars choose it.
 */
class UiJobsTest {

    /**
     * The bars the tests check are built from this: the Insert menu with two items; a toolbar
     * whose combo boxes come in the order style, face, size, then the custom snippets box; buttons
     * including a name the editor has no built-in action for (tlbMyCommand), one bound to
     * getSelectedText with value gotText, and a help button given a base address; and a shortcut
     * menu of cut then copy. Tests pick components by these positions, so reordering entries here
     * moves indexes such as get(3) below.
     */
    private static final String CONFIG = "<editLiveConfig><wysiwygEditor><fonts>"
            + "<faces><face name='Arial'/></faces><sizes><size name='18pt'/></sizes></fonts>"
            + "<styles><style name='h1' text='Heading 1'/></styles></wysiwygEditor>"
            + "<menuBar><menu name='Insert'><menuItem name='mnuHlink'/><menuItem name='mnuSymbol'/></menu></menuBar>"
            + "<toolbars><toolbar name='main'><toolbarComboBox name='tlbStyle'/><toolbarComboBox name='tlbFontFace'/>"
            + "<toolbarComboBox name='tlbFontSize'/><toolbarButton name='tlbBold'/><toolbarButton name='tlbColor'/>"
            + "<toolbarButton name='tlbPageWidth'/><toolbarButton name='tlbMyCommand'/><toolbarButton name='tlbSel' action='getSelectedText' value='gotText'/><toolbarButton name='tlbShowHelp' value='http://docs.example/help/'/><customToolbarComboBox name='tlbSnippets' text='Snippets'>"
            + "<item name='sig' text='Signature' action='insertHTMLAtCursor' value='&lt;b&gt;Sig&lt;/b&gt;'/>"
            + "</customToolbarComboBox></toolbar></toolbars>"
            + "<shortcutMenu><shrtMenu><shrtMenuItem name='shrtCut'/><shrtMenuItem name='shrtCopy'/></shrtMenu></shortcutMenu>"
            + "</editLiveConfig>";

    private static ELJBean bean;
    private static BeanWindow window;
    /**
     * Copy-on-write so the test thread can iterate or stream it while the listener appends. It is
     * shared across tests, so a test that searches it clears it first.
     */
    private static final List<TextEvent> events = new CopyOnWriteArrayList<TextEvent>();

    @BeforeAll
    static void open() throws Exception {
        // The bean is handed over as a supplier, leaving to BeanWindow when it is built; the 900
        // by 650 size and CONFIG set up the bars tested below.
        window = BeanWindow.show(() -> new ELJBean(null, null, 900, 650, CONFIG));
        bean = window.bean;
        onEdt(() -> {
            // The method reference is the listener, so each raised event is appended in the order
            // raised.
            bean.addEditorEventListener(events::add);
            return null;
        });
    }

    @AfterAll
    static void close() throws Exception {
        window.close();
    }

    /** The menu bar, the toolbar (a custom combo box among them) and the shortcut menu. */
    @Test
    void barsComeFromTheConfiguration() throws Exception {
        setBody("<p>Hello world</p>");
        onEdt(() -> {
            // Index 1, not 0, holds the configured Insert menu, whose item count must equal the
            // two configured entries.
            JMenu insert = bean.getMenuBar().getMenu(1);
            assertEquals("Insert", insert.getText());
            assertEquals(2, insert.getItemCount());
            List<Object> ids = new ArrayList<Object>();
            for (AbstractButton button : components(bean.getToolBar(), AbstractButton.class)) {
                // Only buttons backed by an action carry an id; the ids looked for are the
                // lower-case names the tlb buttons resolve to.
                if (button.getAction() != null) {
                    ids.add(button.getAction().getValue("id"));
                }
            }
            assertTrue(ids.contains("bold") && ids.contains("color") && ids.contains("pagewidth"), ids.toString());
            // The fourth combo box is the custom one, since style, face and size come before it in
            // the configuration.
            JComboBox<?> snippets = components(bean.getToolBar(), JComboBox.class).get(3);
            assertEquals("Signature", String.valueOf(snippets.getItemAt(0)));
            // Selecting the item runs its insertHTMLAtCursor action with the unescaped value, so
            // the body gains a bold Sig; the check polls because the insert may land later.
            snippets.setSelectedIndex(0);
            return null;
        });
        waitFor(() -> body().contains("<b>Sig</b>"));
        JPopupMenu menu = onEdt(() -> {
            JComponent pane = (JComponent) bean.getTextPane();
            // A right-button press with the popup-trigger flag (the boolean true) set is what
            // opens the shortcut menu; 20,10 is a point inside the pane.
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 20, 10, 1, true, MouseEvent.BUTTON3));
            return showing(JPopupMenu.class);
        });
        // Items follow the configured order: shrtCut, then shrtCopy.
        assertEquals("cut", ((JMenuItem) menu.getComponent(0)).getAction().getValue("id"));
        assertEquals("copy", ((JMenuItem) menu.getComponent(1)).getAction().getValue("id"));
        onEdt(() -> {
            // Hidden again so the open popup does not linger into other tests.
            menu.setVisible(false);
            return null;
        });
    }

    /** A right-click on cells dragged over keeps them selected, for the menu's table entries (merge). */
    @Test
    void shortcutMenuKeepsTheSelectedCells() throws Exception {
        setBody("<table><tr><td>c1</td><td>c2</td></tr></table>");
        onEdt(() -> {
            JComponent pane = (JComponent) bean.getTextPane();
            EditorCaret caret = (EditorCaret) ((JTextComponent) pane).getCaret();
            // setDot then moveDot over offsets 2 to 5 reaches from the first cell into the second,
            // and extendSelectionTo carries the selection to 5, as the mouse dragging over the
            // cells would.
            caret.setDot(2);
            caret.moveDot(5);
            caret.extendSelectionTo(5);
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 20, 10, 1, true, MouseEvent.BUTTON3));
            // The popup is closed without choosing from it and merge is raised directly, so the
            // body check only passes if the right-click kept both cells selected.
            showing(JPopupMenu.class).setVisible(false);
            bean.raiseEvent(new TextEvent(bean, TextEvent.MERGE_ACTION, null, 0));
            return null;
        });
        waitFor(() -> body().contains("<td>c1c2</td>"));
    }

    /** A double-click on a horizontal rule (or a form field) opens its properties dialog. */
    @Test
    void doubleClickOpensTheProperties() throws Exception {
        setBody("<p>a</p><hr><p>b</p>");
        // BeanWindow.window then waits for the properties dialog the double-click opens, and it is
        // disposed on the event thread.
        doubleClick(3);
        HrPropertiesDialog dialog = BeanWindow.window(HrPropertiesDialog.class);
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
        setBody("<p>a <input type=\"text\" name=\"n\"> b</p>");
        doubleClick(3);
        TextInputDialog field = BeanWindow.window(TextInputDialog.class);
        onEdt(() -> {
            field.dispose();
            return null;
        });
    }

    /**
     * Queued with invokeLater instead of onEdt because the double-click opens a modal dialog, and
     * a blocking call would not return until it closed. The point is 3 pixels into the rectangle
     * modelToView gives for the offset, at half its height. Two rounds dispatch press, release and
     * click with click count 1 then 2, the second round reading as a double-click; only the press
     * carries the button-down mask.
     */
    private static void doubleClick(int offset) {
        SwingUtilities.invokeLater(() -> {
            JComponent pane = (JComponent) bean.getTextPane();
            try {
                Rectangle rule = ((JTextComponent) pane).modelToView(offset);
                for (int count = 1; count <= 2; count++) {
                    for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                        pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
                                ? InputEvent.BUTTON1_DOWN_MASK : 0, rule.x + 3, rule.y + rule.height / 2, count, false, MouseEvent.BUTTON1));
                    }
                }
            } catch (BadLocationException e) {
                // The lambda cannot throw the checked exception, so a bad offset surfaces as an
                // unchecked one on the event thread.
                throw new IllegalStateException(e);
            }
        });
    }

    /** The paragraph style, font face and font size pickers. */
    @Test
    void fontPickersFormatTheSelection() throws Exception {
        setBody("<p>Hello world</p>");
        choose("fontface", "Arial", "Hello");
        choose("fontsize", "18pt", "world");
        choose("style", "Heading 1", "world");
        // The style applies to the whole paragraph, so the h1 wraps both spans although only world
        // was selected when the heading was chosen.
        waitFor(() -> body().equals("<h1><span style=\" font-family: Arial;\">Hello</span> <span style=\" font-size: 18pt;\">world</span></h1>"));
        // The style picker and the bold mark show the heading at once, before the caret moves.
        assertEquals("Heading 1", onEdt(() -> String.valueOf(components(bean.getToolBar(), JComboBox.class).get(0).getSelectedItem())));
        assertTrue(onEdt(() -> bean.getAction("bold").isSelected()));
        // Back on the text, the size picker shows the size it was given, as one of its items.
        onEdt(() -> {
            // Selecting Hello then world moves the selection off and back onto the sized text, so
            // the size picker refreshes from it.
            select("Hello");
            select("world");
            return null;
        });
        // The size action must then offer exactly one sub item, the configured 18pt, marked
        // selected.
        waitFor(() -> onEdt(() -> bean.getAction("fontsize").getSubItems().size() == 1 && bean.getAction("fontsize").getSubItems().get(0).isSelected()));
        // The style picker is wide enough for its entries.
        assertTrue(onEdt(() -> {
            JComboBox<?> style = components(bean.getToolBar(), JComboBox.class).get(0);
            // The picker must be wider than its label's pixel width measured in the picker's own
            // font.
            return style.getWidth() > style.getFontMetrics(style.getFont()).stringWidth("Heading 1");
        }));
        // The face picker shows the face where the caret now is: Arial in "Hello", not in "world".
        for (int pos : new int[]{3, 9}) {
            // Offset 3 lies inside Hello and 9 inside world, so only at 3 should the face picker
            // read Arial.
            assertEquals(pos == 3, onEdt(() -> {
                ((JTextComponent) bean.getTextPane()).setCaretPosition(pos);
                return "Arial".equals(String.valueOf(components(bean.getToolBar(), JComboBox.class).get(1).getSelectedItem()));
            }));
        }
        // Face then size chosen at a paragraph's end, at its start and at a word's start within it
        // (there the word takes them): what is typed next takes both.
        for (int pos : new int[] {6, 1, 3}) {
            // Hello sits at offsets 1 to 5 in the plain body, so 6 is the paragraph end and 1 its
            // start; with A and a space before it, Hello starts at 3. The expected bodies below
            // bear this out: X lands before Hello at 1 and 3 and after it at 6.
            setBody(pos == 3 ? "<p>A Hello</p>" : "<p>Hello</p>");
            onEdt(() -> {
                ((JTextComponent) bean.getTextPane()).setCaretPosition(pos);
                return null;
            });
            for (String[] pick : new String[][] {{"fontface", "Arial"}, {"fontsize", "18pt"}}) {
                onEdt(() -> {
                    // Each sub item is matched by its display name and fired directly, with no
                    // selection in the pane.
                    for (LorvoriaAction option : bean.getAction(pick[0]).getSubItems()) {
                        if (pick[1].equals(option.getValue(javax.swing.Action.NAME))) {
                            fire(option);
                        }
                    }
                    return null;
                });
            }
            onEdt(() -> {
                JComponent pane = (JComponent) bean.getTextPane();
                // A KEY_TYPED event has key code 0 and carries the character, so X goes in through
                // the pane's own typing path and picks up the attributes set at the caret.
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, 0, 'X'));
                return null;
            });
            // At the end X gets one span with both properties; at a start the properties go to
            // nested face and size spans that the following word joins, giving XHello.
            waitFor(() -> body().equals(pos == 6 ? "<p>Hello<span style=\" font-family: Arial; font-size: 18pt;\">X</span></p>"
                    : "<p>" + (pos == 3 ? "A " : "") + "<span style=\" font-family: Arial;\"><span style=\" font-size: 18pt;\">XHello</span></span></p>"));
        }
    }

    /** Text and highlight colour from the colour popouts. */
    @Test
    void colourPopoutsColourTheSelection() throws Exception {
        setBody("<p>Hello world</p>");
        onEdt(() -> {
            select("world");
            // Sub item 5 of each colour popout is the same entry, so both spans carry the same
            // value, once as color and once as background-color.
            fire(bean.getAction("color").getSubItems().get(5));
            select("Hello");
            fire(bean.getAction("highlightcolor").getSubItems().get(5));
            return null;
        });
        waitFor(() -> body().equals("<p><span style=\" background-color: #C0504D;\">Hello</span> <span style=\" color: #C0504D;\">world</span></p>"));
    }

    /** The hyperlink dialog inserts a link; remove hyperlink takes it away. */
    @Test
    void hyperlinkDialogInsertsAndRemovesLinks() throws Exception {
        setBody("<p>Hello world</p>");
        onEdt(() -> {
            select("world");
            return null;
        });
        // Queued because the dialog is modal; BeanWindow.window waits until it shows.
        fireLater("hlink");
        HyperlinkDialog dialog = BeanWindow.window(HyperlinkDialog.class);
        onEdt(() -> {
            dialog.setHref("http://example.com/");
            // onOk is called directly with a null event, applying the address to the selected
            // word.
            dialog.onOk(null);
            return null;
        });
        waitFor(() -> body().equals("<p>Hello <a href=\"http://example.com/\">world</a></p>"));
        // With the caret inside it, the dialog edits that link: its address and its text.
        onEdt(() -> {
            ((JTextComponent) bean.getTextPane()).setCaretPosition(9);
            return null;
        });
        // The caret was put at offset 9, which with world at 7 to 11 is inside the link, so this
        // hlink edits that link instead of adding one.
        fireLater("hlink");
        HyperlinkDialog edit = BeanWindow.window(HyperlinkDialog.class);
        onEdt(() -> {
            edit.setHref("http://x.org/");
            edit.setDisplayText("earth");
            edit.onOk(null);
            return null;
        });
        waitFor(() -> body().equals("<p>Hello <a href=\"http://x.org/\">earth</a></p>"));
        onEdt(() -> {
            select("earth");
            fire(bean.getAction("removehyperlink"));
            return null;
        });
        waitFor(() -> body().equals("<p>Hello earth</p>"));
        // What is typed next is plain text, not the link again.
        onEdt(() -> {
            JComponent pane = (JComponent) bean.getTextPane();
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, 0, 'X'));
            return null;
        });
        // The typed X replaces earth, which is still selected, and the result has no anchor around
        // it.
        waitFor(() -> body().equals("<p>Hello X</p>"));
    }

    /** The symbol dialog inserts the symbol pressed. */
    @Test
    void symbolDialogInsertsTheSymbol() throws Exception {
        setBody("<p>Hello</p>");
        fireLater("symbol");
        SymbolDialog dialog = BeanWindow.window(SymbolDialog.class);
        onEdt(() -> {
            for (AbstractButton button : components(dialog, AbstractButton.class)) {
                // Only the button labelled with that character is clicked; the body writes the
                // character as a numeric entity.
                if ("\u00a9".equals(button.getText())) {
                    button.doClick();
                }
            }
            return null;
        });
        waitFor(() -> body().contains("&#169;"));
    }

    /** In the applet, the window view button moves the editor to a frame of its own and back. */
    @Test
    void appletGoesToWindowViewAndBack() throws Exception {
        File page = File.createTempFile("page", ".properties");
        page.deleteOnExit();
        String config = "<editLiveConfig><toolbars><toolbar name='view'><toolbarButton name='tlbPopout'/></toolbar></toolbars></editLiveConfig>";
        // The launcher reads a properties file: NAME and setXML, the configuration URL-encoded so
        // it fits on one property line; the temporary file is deleted on exit.
        Files.write(page.toPath(), ("NAME=applet\nsetXML=" + URLEncoder.encode(config, "UTF-8") + "\n").getBytes(StandardCharsets.UTF_8));
        AppletLauncher.main(new String[]{page.getPath()});
        final AtomicReference<AbstractButton> popout = new AtomicReference<AbstractButton>();
        // The launcher brings its window up on its own schedule, so every window is polled until a
        // showing button with the popout id appears.
        waitFor(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                for (AbstractButton button : components(window, AbstractButton.class)) {
                    if (button.isShowing() && button.getAction() != null && "popout".equals(button.getAction().getValue("id"))) {
                        popout.set(button);
                    }
                }
            }
            return popout.get() != null;
        }));
        onEdt(() -> {
            // The first click moves the editor into an EditorFrame; the second, on the same
            // button, moves it back, after which the frame must stop showing.
            popout.get().doClick();
            return null;
        });
        EditorFrame window = BeanWindow.window(EditorFrame.class);
        onEdt(() -> {
            popout.get().doClick();
            return null;
        });
        waitFor(() -> onEdt(() -> !window.isShowing()));
    }

    /** Paragraph marks, the document navigator switch and the page width menu. */
    @Test
    void viewCommandsChangeTheView() throws Exception {
        setBody("<p>Hello</p>");
        onEdt(() -> {
            fire(bean.getAction("paragraphmarker"));
            LorvoriaAction navigator = bean.getAction("showdocumentnavigator");
            // The navigator toggles from whatever state it had, so the check compares with the
            // value read just before firing.
            boolean shown = navigator.isSelected();
            fire(navigator);
            assertEquals(!shown, navigator.isSelected());
            return null;
        });
        // Paragraph marks are checked both on the action and on the document property read as
        // showParagraphMarker.
        waitFor(() -> onEdt(() -> bean.getAction("paragraphmarker").isSelected()
                && Boolean.TRUE.equals(((JTextComponent) bean.getTextPane()).getDocument().getProperty("showParagraphMarker"))));
        onEdt(() -> {
            // Clicking the page width capsule button shows the SizeMenu; its first entry is then
            // clicked and the pane must narrow to 320 pixels or less.
            for (CapsuleActionButton button : components(bean.getToolBar(), CapsuleActionButton.class)) {
                if ("pagewidth".equals(button.getAction().getValue("id"))) {
                    button.doClick();
                }
            }
            ((AbstractButton) showing(SizeMenu.class).getComponent(0)).doClick();
            return null;
        });
        waitFor(() -> onEdt(() -> bean.getTextPane().getWidth() <= 320));
        // The custom width entry (351) shows its dialog: 0 is refused, 600 gives a 600-pixel page.
        SwingUtilities.invokeLater(() -> bean.raiseEvent(new TextEvent(bean, TextEvent.PAGE_WIDTH_DIALOG_ACTION, null, 0)));
        // The dialog is raised as an event, queued because it is modal; its field and button are
        // found by component name.
        JDialog dialog = BeanWindow.window(JDialog.class);
        JTextField size = (JTextField) BeanWindow.named(dialog, "sizeTextField");
        AbstractButton ok = (AbstractButton) BeanWindow.named(dialog, "okButton");
        // With 0 in the field, OK must be disabled, so the size is refused.
        assertFalse(onEdt(() -> {
            size.setText("0");
            return ok.isEnabled();
        }));
        onEdt(() -> {
            size.setText("600");
            ok.doClick();
            return null;
        });
        // The width is checked within a band just under 600, not for an exact value.
        waitFor(() -> onEdt(() -> bean.getTextPane().getWidth() > 590 && bean.getTextPane().getWidth() <= 600));
    }

    /**
     * Help raises the help page's address (the one its button is configured with), About
     * shows the About dialog, debug logging toggles.
     */
    @Test
    void helpAboutAndDebugLogging() throws Exception {
        // Cleared so only events raised by this test are searched.
        events.clear();
        onEdt(() -> {
            for (AbstractButton button : components(bean.getToolBar(), AbstractButton.class)) {
                if (button.getAction() != null && "showhelp".equals(button.getAction().getValue("id"))) {
                    button.doClick();
                }
            }
            return null;
        });
        waitFor(() -> {
            for (TextEvent event : events) {
                // The click raises LINK_CLICKED carrying the configured base address with a page
                // path added.
                if (event.getActionCommand() == TextEvent.LINK_CLICKED && "http://docs.example/help/en/index.html".equals(event.getExtraObject())) {
                    return true;
                }
            }
            return false;
        });
        fireLater("eljaboutelj");
        AboutDialog about = BeanWindow.window(AboutDialog.class);
        onEdt(() -> {
            about.dispose();
            return null;
        });
        fireLater("enabledebug");
        // Turning debug on shows a notice that must be closed before the action reads selected;
        // turning it off is then done inline and checked at once.
        JDialog notice = BeanWindow.window(JDialog.class);
        onEdt(() -> {
            notice.dispose();
            return null;
        });
        waitFor(() -> onEdt(() -> bean.getAction("enabledebug").isSelected()));
        onEdt(() -> {
            fire(bean.getAction("enabledebug"));
            assertFalse(bean.getAction("enabledebug").isSelected());
            return null;
        });
    }

    /**
     * The rules the bars rest on: a name resolves without its tlb/mnu prefix and its case, an unknown
     * configured name raises a custom command carrying that name, and design view actions are off in
     * the HTML view.
     */
    @Test
    void actionNamesAndViewFilters() throws Exception {
        setBody("<p>Hello world</p>");
        events.clear();
        onEdt(() -> {
            // Prefix and case are dropped before lookup, so all four names give the same action
            // instance.
            assertTrue(bean.getAction("tlbBold") == bean.getAction("BOLD") && bean.getAction("mnuBold") == bean.getAction("bold"));
            // With no built-in action by this name, firing it raises CUSTOM_ACTION with the
            // configured name and RAISEEVENT as its int, as checked below.
            fire(bean.getAction("tlbMyCommand"));
            // A custom action named in the configuration runs with the item's value.
            select("world");
            // tlbSel runs getSelectedText with the value gotText, raising CALL_JAVASCRIPT whose
            // object reads gotText[world] for the selected word.
            fire(bean.getAction("tlbSel"));
            // The HTML view disables design actions such as hlink, which the next wait looks for.
            fire(bean.getAction("htmlview"));
            return null;
        });
        waitFor(() -> onEdt(() -> !bean.getAction("hlink").isEnabled()));
        assertTrue(events.stream().anyMatch(e -> e.getActionCommand() == TextEvent.CUSTOM_ACTION && "tlbMyCommand".equals(e.getExtraObject()) && e.getExtraInt() == CustomAction.RAISEEVENT));
        assertTrue(events.stream().anyMatch(e -> e.getActionCommand() == TextEvent.CALL_JAVASCRIPT && "gotText[world]".equals(String.valueOf(e.getExtraObject()))));
        onEdt(() -> {
            // in the source view it gives the source's selection
            BeanWindow.find(bean, SourceEditorPane.class).select(0, 6);
            // Offsets 0 to 6 of the source text are <html>, so this call carries gotText[<html>].
            fire(bean.getAction("tlbSel"));
            fire(bean.getAction("designview"));
            return null;
        });
        // Back in design view, hlink is enabled again.
        waitFor(() -> onEdt(() -> bean.getAction("hlink").isEnabled()));
        assertTrue(events.stream().anyMatch(e -> e.getActionCommand() == TextEvent.CALL_JAVASCRIPT && "gotText[<html>]".equals(String.valueOf(e.getExtraObject()))));
    }

    /**
     * A busy task run off the event thread, as a host may call uploadLocalImages, returns also when
     * it ends before the dialog is shown (here the show waits on the focus manager's lock).
     */
    @Test
    void shortBusyTaskOffTheEventThreadReturns() throws Exception {
        // Built on the event thread; compute returns done at once, so the task ends before any
        // busy dialog can show.
        BackgroundTask<String> task = onEdt(() -> new BackgroundTask<String>(null, "busy") {
            public String compute() {
                return "done";
            }
        });
        // A second thread holds the KeyboardFocusManager class lock for half a second; the latch
        // ensures it holds the lock before execute is called, so showing the busy dialog is
        // stalled after the task has finished.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (KeyboardFocusManager.class) {
                held.countDown();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        held.await();
        try {
            // assertTimeoutPreemptively runs execute in another thread and fails the test once
            // five seconds pass, so a hang fails instead of blocking the run.
            assertEquals("done", assertTimeoutPreemptively(Duration.ofSeconds(5), task::execute));
        } finally {
            // Any busy dialog still open is disposed so later tests find no stray window.
            onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof BusyDialog) window.dispose();
                }
                return null;
            });
        }
    }

    // ---- support

    private static void choose(final String picker, final String item, final String text) throws Exception {
        // Selects the text, then fires the sub item whose display name matches; an item the picker
        // does not offer fails the test instead of doing nothing.
        onEdt(() -> {
            select(text);
            for (LorvoriaAction option : bean.getAction(picker).getSubItems()) {
                if (item.equals(option.getValue(javax.swing.Action.NAME))) {
                    fire(option);
                    return null;
                }
            }
            throw new AssertionError(item + " not offered by " + picker);
        });
    }

    private static void fire(javax.swing.Action action) {
        // The bean is the event source and the command string is empty; every caller here runs it
        // on the event thread.
        action.actionPerformed(new ActionEvent(bean, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** For a command that opens a modal dialog. */
    private static void fireLater(final String name) {
        SwingUtilities.invokeLater(() -> fire(bean.getAction(name)));
    }

    /**
     * Sets the body on the event thread, then polls until getBody returns exactly the same HTML,
     * so a body that reads back differently would make the wait fail.
     */
    private static void setBody(final String html) throws Exception {
        onEdt(() -> {
            bean.setBody(html);
            return null;
        });
        waitFor(() -> body().equals(html));
    }

    private static String body() throws Exception {
        return onEdt(() -> bean.getBody());
    }

    private static void select(String text) throws Exception {
        JTextComponent pane = (JTextComponent) bean.getTextPane();
        // indexOf finds the first occurrence in the pane's plain text, so the text must be unique
        // enough to pick the intended place.
        int start = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text);
        pane.select(start, start + text.length());
    }

    /**
     * Searches every window for the first showing component of the type, failing with an
     * AssertionError that names the type when none shows.
     */
    private static <T extends Component> T showing(Class<T> type) {
        for (Window window : Window.getWindows()) {
            for (T component : components(window, type)) {
                if (component.isShowing()) {
                    return component;
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }
}
