package com.lorvoria.editlive.plugins.autolink;

import app.editor.BeanWindow;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/**
 * Job 64: the autolink plugin, loaded by the configuration, makes a typed address or e-mail
 * address a link when a space ends it.
 */
class AutolinkTest {

    @Test
    void typedAddressBecomesALink() throws Exception {
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"autolink\" "
                + "class=\"com.lorvoria.editlive.plugins.autolink.Autolink\" loadMode=\"immediate\"/></plugins>");
        try {
            window.setBody("<p>Visit www.example.com or write to bob@example.org</p>");
            window.typeSpaceAfter(".com");
            window.typeSpaceAfter(".org");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("<a href=\"http://www.example.com\">www.example.com</a>")
                            && window.body().contains("<a href=\"mailto:bob@example.org\">bob@example.org</a>");
                }
            });
        } finally {
            window.close();
        }
    }
}
