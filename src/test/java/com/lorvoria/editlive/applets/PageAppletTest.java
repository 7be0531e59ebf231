package com.lorvoria.editlive.applets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.editor.LiveConnectApi;

import com.lorvoria.editlive.mode.EditorMode;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The applet as a page hosts it: in the launcher, with the page's parameters from a file, and the
 * page's scripts reached through the plug-in's script window.
 */
class PageAppletTest {

    private static final String CONFIG = "<editLiveConfig><menuBar><menu name=\"Edit\">"
            + "<menuItem name=\"mnuUndo\"/></menu></menuBar><toolbars><toolbar name=\"format\">"
            + "<toolbarButton name=\"tlbBold\"/><toolbarButton name=\"tlbRaise\" action=\"raiseevent\" value=\"myFn##ephoxdelim##a##ephoxdelim##b\"/></toolbar></toolbars></editLiveConfig>";

    private static final ByteArrayOutputStream scripts = new ByteArrayOutputStream();

    private static PrintStream out;

    private static PageApplet applet;

    @BeforeAll
    static void launch() throws Exception {
        File page = File.createTempFile("page", ".properties");
        Files.write(page.toPath(), ("NAME=editor1\nonInitComplete=onReady\nswitchModeCallback=onModeChange\nfocusCallback=onFocus\nprintCallback=onPrint\nheightCallback=onHeight\nsetXML="
                + URLEncoder.encode(CONFIG, "UTF-8") + "\n").getBytes(StandardCharsets.UTF_8));
        out = System.out;
        System.setOut(new PrintStream(scripts, true));
        applet = (PageApplet) AppletLauncher.launch(page, PageApplet.class.getName());
        waitFor(applet::isInitialised);
    }

    @AfterAll
    static void close() {
        System.setOut(out);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void thePageScriptsReachTheEditor() throws Exception {
        // the page hears that loading ended
        waitFor(() -> scripts.toString().contains("eval: onReady()"));
        LiveConnectApi api = applet.getScriptApi();
        api.setBody("<p>From the page</p>");
        assertTrue(api.getBody().contains("From the page"));
        // the address of the link at the caret, a relative one resolved against the page's folder
        api.setBody("<p><a href=\"docs/a.html\">link</a></p>");
        SwingUtilities.invokeAndWait(() -> ((javax.swing.text.JTextComponent) applet.getBean().getTextPane()).setCaretPosition(2));
        assertEquals(applet.getDocumentBase() + "docs/a.html", api.getHyperlinkAtCursor(true));
        // a colon in its query does not make it absolute
        api.setBody("<p><a href=\"docs/a.html?at=10:30\">link</a></p>");
        SwingUtilities.invokeAndWait(() -> ((javax.swing.text.JTextComponent) applet.getBean().getTextPane()).setCaretPosition(2));
        assertEquals(applet.getDocumentBase() + "docs/a.html?at=10:30", api.getHyperlinkAtCursor(true));
        api.setIsDirty(true);
        assertTrue(api.isDirty());
        api.setDocument("<html><head><style>p.note { color: red; }</style></head><body><p class=\"note\">x</p></body></html>");
        assertTrue(api.getCompleteStyles().contains("p.note"), api.getCompleteStyles());
        // a comment after the page's end is no content (it was read in after the root, and the load threw)
        api.setDocument("<html><head></head><body><p>end</p></body></html><!-- generated -->");
        assertEquals("<p>end</p>", api.getBody());
        // a raiseevent action calls the page's function with its parameters in order
        api.performCustomAction("raise");
        waitFor(() -> scripts.toString().contains("eval: myFn(\"a\", \"b\")"));
    }

    private static void ctrlTab(JComponent pane, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0,
                InputEvent.CTRL_DOWN_MASK | modifiers, KeyEvent.VK_TAB, '\t')));
    }

    @Test
    void sourceViewPrintAndHeightCallThePagesFunctions() throws Exception {
        // Ctrl+Tab in the design view leaves the editor through the page's focus function
        ctrlTab((JComponent) applet.getBean().getTextPane(), 0);
        waitFor(() -> scripts.toString().contains("eval: onFocus(\"forwards\")"));
        // the page's switchMode shows the source view, and the page hears of it
        applet.getScriptApi().switchMode("code");
        waitFor(() -> applet.getBean().getEditorMode() == EditorMode.CODE);
        waitFor(() -> scripts.toString().contains("eval: onModeChange(\"CODE\")"));
        SwingUtilities.invokeAndWait(() -> applet.getBean().getAction("print")
                .actionPerformed(new java.awt.event.ActionEvent(applet, java.awt.event.ActionEvent.ACTION_PERFORMED, "print")));
        waitFor(() -> scripts.toString().contains("eval: onPrint(\"CODE\")"));
        // once for the one switch
        assertEquals(1, scripts.toString().split("onModeChange\\(\"CODE\"\\)", -1).length - 1, scripts.toString());
        waitFor(() -> scripts.toString().contains("eval: onHeight("));
        // the page's getSelectedText reads a selection made in the source view
        SwingUtilities.invokeAndWait(() -> applet.getEditorController().getEditor().getSourcePane().select(0, 6));
        assertEquals("<html>", applet.getScriptApi().getSelectedText());
        applet.getScriptApi().switchMode("design");
        waitFor(() -> applet.getBean().getEditorMode() == EditorMode.DESIGN);
    }

    @Test
    void stopAndDestroyCloseTheApplet() throws Exception {
        File page = File.createTempFile("page", ".properties");
        Files.write(page.toPath(), ("NAME=editor2\nsetReadOnly=true\nstartupMode=code\nsetXML=" + URLEncoder.encode(CONFIG, "UTF-8") + "\n")
                .getBytes(StandardCharsets.UTF_8));
        PageApplet second = (PageApplet) AppletLauncher.launch(page, PageApplet.class.getName());
        waitFor(second::isInitialised);
        assertTrue(second.getBean().getReadOnly());
        // its startupMode opens it in the source view
        waitFor(() -> second.getBean().getEditorMode() == EditorMode.CODE);
        // with no printCallback, print calls no script (it called one with no name, which threw)
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        SwingUtilities.invokeAndWait(() -> second.getBean().getAction("print")
                .actionPerformed(new java.awt.event.ActionEvent(second, java.awt.event.ActionEvent.ACTION_PERFORMED, "print")));
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(thrown.isEmpty(), thrown.toString());
        // the first editor's keys still reach its own page
        ctrlTab((JComponent) applet.getBean().getTextPane(), InputEvent.SHIFT_DOWN_MASK);
        waitFor(() -> scripts.toString().contains("eval: onFocus(\"backwards\")"));
        SwingUtilities.invokeAndWait(() -> {
            second.stop();
            second.destroy();
        });
        assertEquals(LifecycleStage.CLOSED, second.lifecycleStage.get());
        assertFalse(second.isInitialised());
        // left while it still loads, the applet's queued start-up work finds it closed (it threw NullPointerException)
        PageApplet early = (PageApplet) AppletLauncher.launch(page, PageApplet.class.getName());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        SwingUtilities.invokeAndWait(() -> {
            java.util.concurrent.locks.LockSupport.parkNanos(1_000_000_000L);
            early.stop();
            early.destroy();
        });
        Thread.sleep(1000);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(thrown.isEmpty(), thrown.toString());
    }

    @Test
    void theCrashScreenReplacesTheEditor() throws Exception {
        File page = File.createTempFile("page", ".properties");
        Files.write(page.toPath(), ("NAME=editor3\nsetXML=" + URLEncoder.encode(CONFIG, "UTF-8") + "\n")
                .getBytes(StandardCharsets.UTF_8));
        PageApplet crashed = (PageApplet) AppletLauncher.launch(page, PageApplet.class.getName());
        waitFor(crashed::isInitialised);
        crashed.getScriptApi().triggerCrashScreen();
        waitFor(() -> !SwingUtilities.isDescendingFrom(crashed.state.editorComponent, crashed));
    }
}
