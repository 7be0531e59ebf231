package com.lorvoria.editlive.plugins.autoSave;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.editor.BeanWindow;
import app.editor.EventDispatcher;
import com.lorvoria.cache.CacheDirectories;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The autoSave plugin, loaded by the configuration, saves an edited document, and its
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
                    // Adding 5, the length of "draft", puts the caret just after that word.
                    pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("draft") + 5);
                    pane.replaceSelection(" text");
                    return null;
                }
            });
            // Taken right after the edit, this is the body the restore must bring back; it is
            // compared only after the restore has been seen.
            final String saved = window.body();
            // 6.5 s is meant to outlast the plugin's first save delay; with a shorter wait there
            // may be no save of this edit to restore.
            Thread.sleep(6500);
            // This body stands for the lost work that the restore has to replace.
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

    /** A configuration that fails to load stops the info bar timer of the editor it replaces. */
    @Test
    void failedConfigurationLoadLeavesNoInfoBarTimer() throws Exception {
        ELJBean.setSettingsDirectory(Files.createTempDirectory("settings").toFile());
        // a save the host never retrieved: the editor offers it in its info bar
        final AutoSaveFileStore store = new AutoSaveFileStore(CacheDirectories.getRegistryDir().orValue(null));
        store.save("ELJ", "<p>saved</p>", false);
        final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        // Errors thrown on any thread, the timer's included, are collected here, since an error
        // there would not fail the test by itself.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"autoSave\" "
                + "class=\"com.lorvoria.editlive.plugins.autoSave.AutoSave\" loadMode=\"immediate\"/></plugins>");
        try {
            // The info bar's ViewHistoryAction button shows that the unretrieved save was found;
            // the components are searched on the event thread.
            BeanWindow.waitFor(() -> BeanWindow.onEdt(() -> BeanWindow.components(window.bean, JButton.class).stream()
                    .anyMatch(button -> button.getAction() instanceof ViewHistoryAction)));
            // typed: the info bar is to be taken away 30 s later
            BeanWindow.onEdt(() -> {
                window.bean.getEditorPane().replaceSelection("x");
                return null;
            });
            // Run later so that the test thread is not held while the failed load reports itself
            // in a message dialog, which the next line waits for.
            SwingUtilities.invokeLater(() -> window.bean.setConfigurationFile(new File("no-such-config.xml")));
            BeanWindow.message(JOptionPane.INFORMATION_MESSAGE);
            // 31 s outlasts the 30 s after which the info bar is to be taken away, so a timer left
            // running has fired by now.
            Thread.sleep(31000);
            // List.of() equals any empty list, the copy-on-write list included.
            assertEquals(List.of(), uncaught);
        } finally {
            // a retrieved save in place of the test's (the store deletes its previous file)
            store.save("ELJ", "", true);
            // With null, no default handler is left to catch errors in later tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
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
        // The same runnable runs on two threads at once: 5000 registrations each, 10000 in all.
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
        // One broadcast reaches every registered listener, so each lost registration shows as a
        // count below 10000.
        dispatcher.broadcastSimpleEvent(1);
        assertEquals(10000, raised.get());
    }
}
