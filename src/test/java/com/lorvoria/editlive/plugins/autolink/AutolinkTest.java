package com.lorvoria.editlive.plugins.autolink;

import app.editor.BeanWindow;

import com.lorvoria.editlive.common.TextEvent;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The autolink plugin, loaded by the configuration, makes a typed address or e-mail
 * address a link when a space ends it.
 */
class AutolinkTest {

    @Test
    void typedAddressBecomesALink() throws Exception {
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"autolink\" "
                + "class=\"com.lorvoria.editlive.plugins.autolink.Autolink\" loadMode=\"immediate\"/></plugins>");
        try {
            window.setBody("<p>Visit www.example.com or write to bob@example.org</p>");
            // The space ends the address, which is what starts the linking.
            window.typeSpaceAfter(".com");
            window.typeSpaceAfter(".org");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("<a href=\"http://www.example.com\">www.example.com</a>")
                            && window.body().contains("<a href=\"mailto:bob@example.org\">bob@example.org</a>");
                }
            });
            // The link is an undo step of its own: undo keeps the typed space, redo brings the link back.
            final String linked = window.body();
            window.raise(TextEvent.UNDO_ACTION, null);
            // After the undo the link is gone but the typed space stays, written as &#160; at the
            // end of the paragraph.
            assertTrue(window.body().endsWith("bob@example.org&#160;</p>"), window.body());
            window.raise(TextEvent.REDO_ACTION, null);
            assertEquals(linked, window.body());
            // A space typed after a bold address keeps the space after the bold through the undo.
            window.setBody("<p><b>www.bold.com</b> z</p>");
            window.typeSpaceAfter(".com");
            BeanWindow.waitFor(() -> window.body().contains("<a href"));
            window.raise(TextEvent.UNDO_ACTION, null);
            // The typed space stays inside the bold, and the space that already followed it is now
            // written as &#160;.
            assertEquals("<p><b>www.bold.com </b>&#160;z</p>", window.body());
            // An address in parentheses is linked without the closing one.
            window.setBody("<p>(www.paren.com)</p>");
            // The space is typed after the ")", so the parenthesis is part of the word and must be
            // left out of the link.
            window.typeSpaceAfter(".com)");
            BeanWindow.waitFor(() -> window.body().contains("<a href"));
            assertTrue(window.body().startsWith("<p>(<a href=\"http://www.paren.com\">www.paren.com</a>)"), window.body());
        } finally {
            window.close();
        }
    }
}
