package com.lorvoria.editlive.plugins.autoSave;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.editor.BeanWindow;
import app.editor.EventDispatcher;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Job 75: the autoSave plugin, loaded by the configuration, saves an edited document, and its
 * restore dialog brings the saved version back.
 */
class AutoSaveTest {

    @Test
    void editedDocumentIsSavedAndRestored() throws Exception {
        // The saves go to a settings folder of the test's own (the host's setting; it takes
        // effect when no test before has used the editor's folders in this run).
        ELJBean.setSettingsDirectory(Files.createTempDirectory("settings").toFile());
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"autoSave\" "
                + "class=\"com.lorvoria.editlive.plugins.autoSave.AutoSave\" loadMode=\"immediate\"/></plugins>",
                "<toolbarButton name=\"RestoreAutosave\"/>", null);
        try {
            window.setBody("<p>First draft</p>");
            // typed: the document turns dirty, and the plugin saves it after its first delay
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() throws Exception {
                    JTextPane pane = window.bean.getEditorPane();
                    pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("draft") + 5);
                    pane.replaceSelection(" text");
                    return null;
                }
            });
            final String saved = window.body();
            Thread.sleep(6500);
            window.setBody("<p>Lost work</p>");
            window.perform("RestoreAutosave");
            final RestoreDialog dialog = BeanWindow.window(RestoreDialog.class);
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    // the newest save follows the "recent" heading
                    dialog.entryList.setSelectedIndex(1);
                    return null;
                }
            });
            BeanWindow.click(dialog, "okButton");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("First draft text");
                }
            });
            assertEquals("<p>First draft text</p>", saved.trim());
        } finally {
            window.close();
            System.clearProperty("com.lorvoria.editlive.settings.dir");
        }
    }

    @Test
    void listenersRegisteredFromTwoThreadsAreAllKept() throws Exception {
        // The plugin registers its listener from its pruning thread while the other plugins
        // register theirs on the event thread; no registration may be lost.
        final EventDispatcher dispatcher = new EventDispatcher();
        final AtomicInteger raised = new AtomicInteger();
        Runnable registrations = new Runnable() {
            public void run() {
                for (int i = 0; i < 5000; i++) {
                    dispatcher.registerBeanEditorListener(new EventListener() {
                        public void raiseEvent(TextEvent event) {
                            raised.incrementAndGet();
                        }
                    });
                }
            }
        };
        Thread other = new Thread(registrations);
        other.start();
        registrations.run();
        other.join();
        dispatcher.broadcastSimpleEvent(1);
        assertEquals(10000, raised.get());
    }
}
