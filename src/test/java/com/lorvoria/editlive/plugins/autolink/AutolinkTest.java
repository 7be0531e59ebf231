package com.lorvoria.editlive.plugins.autolink;

import app.editor.BeanWindow;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Job 64: the autolink plugin, loaded by the configuration, makes a typed address a link when a
 * space ends it.
 */
class AutolinkTest {

    @Test
    void typedAddressBecomesALink() throws Exception {
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"autolink\" "
                + "class=\"com.lorvoria.editlive.plugins.autolink.Autolink\" loadMode=\"immediate\"/></plugins>");
        try {
            window.setBody("<p>Visit www.example.com</p>");
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() throws Exception {
                    JTextPane pane = window.bean.getEditorPane();
                    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                    pane.setCaretPosition(text.indexOf(".com") + 4);
                    pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ' '));
                    return null;
                }
            });
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("<a href=\"http://www.example.com\">www.example.com</a>");
                }
            });
        } finally {
            window.close();
        }
    }
}
