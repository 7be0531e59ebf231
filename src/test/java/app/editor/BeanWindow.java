package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Test support: the editor bean in a window, made as BeanExample makes it, from the shipped
 * standard configuration with extra elements added after its wysiwygEditor element.
 */
public final class BeanWindow {

    public final ELJBean bean;
    private final JFrame frame;

    private BeanWindow(ELJBean bean, JFrame frame) {
        this.bean = bean;
        this.frame = frame;
    }

    /**
     * No toolbar buttons added and no host settings.
     */
    public static BeanWindow open(String extraConfig) throws Exception {
        return open(extraConfig, "", null);
    }

    /**
     * With buttons added to the command toolbar, and the host's own settings made on the new bean
     * before it is shown.
     */
    public static BeanWindow open(String extraConfig, String toolbarButtons, final java.util.function.Consumer<ELJBean> host) throws Exception {
        String config;
        try (InputStream in = BeanWindow.class.getResourceAsStream("/app/editor/standard.xml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The bean reads its configuration from a file, so the edited text is written to a
        // temporary one, removed when the JVM exits.
        final File file = File.createTempFile("config", ".xml");
        file.deleteOnExit();
        // Plain text replacement: if standard.xml lacks the exact "<wysiwygEditor/>" or command
        // toolbar opening tag, the extra elements or buttons are left out without any error.
        Files.write(file.toPath(), config.replace("<wysiwygEditor/>", "<wysiwygEditor/>" + extraConfig)
                .replace("<toolbar name=\"command\">", "<toolbar name=\"command\">" + toolbarButtons).getBytes(StandardCharsets.UTF_8));
        // The bean is made on the event thread, as Swing components must be; host settings come
        // before it is shown.
        return show(new Callable<ELJBean>() {
            public ELJBean call() {
                ELJBean bean = new ELJBean(null, null, 900, 650, file);
                if (host != null) {
                    host.accept(bean);
                }
                return bean;
            }
        });
    }

    /** The bean the call makes, in a window as BeanExample shows it, once its init has finished. */
    public static BeanWindow show(final Callable<ELJBean> make) throws Exception {
        final BeanWindow window = onEdt(new Callable<BeanWindow>() {
            public BeanWindow call() throws Exception {
                ELJBean bean = make.call();
                JFrame frame = new JFrame("Editor");
                // Added, packed and shown before init, in the order BeanExample uses.
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
                bean.init();
                return new BeanWindow(bean, frame);
            }
        });
        // Init finishes on its own after init() returns, so isInitFinished is polled on the event
        // thread, for up to 20 seconds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        return window.bean.isInitFinished();
                    }
                });
            }
        });
        return window;
    }

    /** A resource's URL, as a configuration names a jar the editor fetches. */
    public static String resource(String path) {
        // Throws NullPointerException if the resource is not on the class path.
        return BeanWindow.class.getResource(path).toString();
    }

    /**
     * Runs the task on the event thread and waits for it; an exception the task throws is rethrown
     * here on the caller's thread. It must not be called from the event thread, where
     * invokeAndWait throws an Error.
     */
    public static <T> T onEdt(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Waits up to 20 seconds for the condition. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 tries 100 ms apart make about 20 seconds, plus the time the checks take. A null from
        // the condition counts as false.
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    public void setBody(final String html) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                bean.setBody(html);
                return null;
            }
        });
    }

    public String body() throws Exception {
        return onEdt(new Callable<String>() {
            public String call() {
                return bean.getBody();
            }
        });
    }

    /** The command as the toolbar sends it. */
    public void raise(final int id, final Object extra) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                bean.raiseEvent(new TextEvent(bean, id, extra, 0));
                return null;
            }
        });
    }

    /** Clicks the toolbar's action of that name, later on the event thread. */
    public void perform(final String action) {
        // Returns before the action runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bean.getActionController().getAction(action).actionPerformed(new java.awt.event.ActionEvent(bean, java.awt.event.ActionEvent.ACTION_PERFORMED, action));
            }
        });
    }

    /** The command as the toolbar sends it, for one that opens a modal dialog. */
    public void raiseLater(final int id, final Object extra) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bean.raiseEvent(new TextEvent(bean, id, extra, 0));
            }
        });
    }

    /** Selects the first occurrence of the text in the design pane. */
    public void select(final String text) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                // Searches the document's plain text, where block boundaries show as newlines;
                // only the first match counts.
                String all = bean.getEditorPane().getDocument().getText(0, bean.getEditorPane().getDocument().getLength());
                int start = all.indexOf(text);
                bean.getEditorPane().select(start, start + text.length());
                return null;
            }
        });
    }

    /** Types a space after the first occurrence of the text in the design pane. */
    public void typeSpaceAfter(final String text) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                JTextPane pane = bean.getEditorPane();
                // The caret goes just after the first match.
                pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text) + text.length());
                // A KEY_TYPED event with an undefined key code carries the character, as typing
                // does; dispatched straight to the pane, not through the focus system.
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ' '));
                return null;
            }
        });
    }

    /** The visible window of that class, waiting for it to show. */
    public static <T extends Window> T window(final Class<T> type) throws Exception {
        // The first match in getWindows order; any showing instance of a subclass matches too, so
        // JDialog matches any dialog.
        final AtomicReference<T> found = new AtomicReference<T>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                found.set(onEdt(new Callable<T>() {
                    public T call() {
                        for (Window w : Window.getWindows()) {
                            if (type.isInstance(w) && w.isShowing()) {
                                return type.cast(w);
                            }
                        }
                        return null;
                    }
                }));
                return found.get() != null;
            }
        });
        return found.get();
    }

    /** The message dialog of that type (JOptionPane's), waiting for it; it is closed. */
    public static void message(final int messageType) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        for (Window w : Window.getWindows()) {
                            // Only a showing dialog whose first content component is a JOptionPane
                            // of that message type counts; the first such one is disposed, which
                            // ends its modal wait.
                            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane
                                    && ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessageType() == messageType) {
                                w.dispose();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Clicks the button with that action command or name, later on the event thread (it may open
     * a modal dialog).
     */
    public static void click(final Container container, final String actionCommand) {
        // Later on the event thread, so a modal dialog the click opens does not block the caller.
        // Every matching button is clicked, not just the first.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (AbstractButton b : buttons(container)) {
                    if (actionCommand.equals(b.getActionCommand()) || actionCommand.equals(b.getName())) {
                        b.doClick();
                    }
                }
            }
        });
    }

    public static List<AbstractButton> buttons(Container container) {
        return components(container, AbstractButton.class);
    }

    /** The components of that class in the container, at any depth, in order. */
    public static <T> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first, each component before its children. Every Swing component is a Container,
        // so the search goes into all of them.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(components((Container) c, type));
            }
        }
        return found;
    }

    /** The first component of that name in the container, at any depth, or null. */
    public static Component named(Container container, String name) {
        for (Component c : container.getComponents()) {
            // A component with the name wins over its children.
            Component found = name.equals(c.getName()) ? c : c instanceof Container ? named((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first component of that class in the container, or null. */
    public static <T> T find(Container container, Class<T> type) {
        List<T> found = components(container, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Once the checker offers the suggestion for the word, the spelling dialog as the toolbar opens
     * it (46), showing the word and the suggestion.
     */
    public SpellCheckDialog spellingDialog(final String word, final String suggestion) throws Exception {
        // The suggestion as the menu's first entry is the sign that the checker has looked at the
        // word; only then is the spelling command raised.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return suggestion.equals(firstMenuEntry(word));
            }
        });
        raise(TextEvent.SPELLING_ACTION, null);
        final SpellCheckDialog dialog = window(SpellCheckDialog.class);
        // The dialog may show before its fields are filled, so they are polled too.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        return word.equals(dialog.problemField.getText()) && suggestion.equals(dialog.changeField.getText());
                    }
                });
            }
        });
        return dialog;
    }

    /** The shortcut menu as a right click on the text shows it: its first entry, or null. */
    public String firstMenuEntry(final String word) throws Exception {
        final JTextPane pane = bean.getEditorPane();
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                String all = pane.getDocument().getText(0, pane.getDocument().getLength());
                // One character into the word, so the point lies inside it, not at its left edge;
                // the event goes at the line's vertical middle.
                Rectangle r = pane.modelToView(all.indexOf(word) + 1);
                // MOUSE_PRESSED with popupTrigger true and button 3, as a right click sends it, so
                // the pane shows its shortcut menu.
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
                return null;
            }
        });
        return BeanWindow.onEdt(new Callable<String>() {
            public String call() {
                JPopupMenu menu = null;
                // Of all showing popups in all windows, the last one found is taken as the menu.
                for (Window w : Window.getWindows()) {
                    for (JPopupMenu m : popups(w)) {
                        menu = m;
                    }
                }
                String first = menu != null && menu.getComponentCount() > 0 && menu.getComponent(0) instanceof JMenuItem
                        ? ((JMenuItem) menu.getComponent(0)).getText() : null;
                if (menu != null) {
                    // Hidden so that a later call does not find it again.
                    menu.setVisible(false);
                }
                return first;
            }
        });
    }

    /** Takes the first entry of the shortcut menu a right click on the word shows. */
    public void takeFirstMenuEntry(final String word) throws Exception {
        final JTextPane pane = bean.getEditorPane();
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                String all = pane.getDocument().getText(0, pane.getDocument().getLength());
                Rectangle r = pane.modelToView(all.indexOf(word) + 1);
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
                // Clicks the first entry of every showing popup; that entry must be a JMenuItem or
                // the cast fails.
                for (Window w : Window.getWindows()) {
                    for (JPopupMenu m : popups(w)) {
                        ((JMenuItem) m.getComponent(0)).doClick();
                    }
                }
                return null;
            }
        });
    }

    private static List<JPopupMenu> popups(Container c) {
        List<JPopupMenu> found = new ArrayList<JPopupMenu>();
        for (Component k : c.getComponents()) {
            // A showing popup's own components are not searched.
            if (k instanceof JPopupMenu && k.isShowing()) {
                found.add((JPopupMenu) k);
            } else if (k instanceof Container) {
                found.addAll(popups((Container) k));
            }
        }
        return found;
    }

    public void close() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // Every other window, dialogs and popups the test left included, is disposed
                // before the frame; then the bean's cleanup.
                for (Window w : Window.getWindows()) {
                    if (w != frame) {
                        w.dispose();
                    }
                }
                frame.dispose();
                bean.cleanup();
                return null;
            }
        });
    }
}
