package com.lorvoria.editlive.plugins.autolink;

import app.editor.BeanWindow;

import java.util.concurrent.Callable;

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
            window.typeSpaceAfter(".com");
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
