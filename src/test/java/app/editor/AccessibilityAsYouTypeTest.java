package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.text.View;

import org.junit.jupiter.api.Test;

/**
 * The accessibility check as you type: once the checker menu's "AccessibilityAsYouType" item is on, an image
 * without alt text is marked (an icon in its corner with the issues as its tooltip), one with alt
 * text is not.
 */
class AccessibilityAsYouTypeTest {

    /**
     * Depth first in document order, so index 0 is a.png (no alt) and index 1 is b.png (alt B).
     */
    private static List<View> images(View view, List<View> found) {
        if ("img".equals(view.getElement().getName())) {
            found.add(view);
        }
        for (int i = 0; i < view.getViewCount(); i++) {
            images(view.getView(i), found);
        }
        return found;
    }

    /** The tooltips at the bottom right corner of the document's two images. */
    private static List<String> marks(final BeanWindow window) throws Exception {
        return BeanWindow.onEdt(new Callable<List<String>>() {
            public List<String> call() {
                List<String> tips = new ArrayList<String>();
                for (View image : images(window.bean.getEditorPane().getUI().getRootView(window.bean.getEditorPane()), new ArrayList<View>())) {
                    // Point (39, 29) in a 40 by 30 allocation is the image's bottom right pixel,
                    // where the mark's icon sits; null means no mark.
                    tips.add(image.getToolTipText(39, 29, new Rectangle(0, 0, 40, 30)));
                }
                return tips;
            }
        });
    }

    @Test
    void imageWithoutAltTextIsMarkedWhileTheToggleIsOn() throws Exception {
        final BeanWindow window = BeanWindow.open("", "<toolbarButton name=\"tlbCheckerMenu\"/>", null);
        try {
            window.setBody("<p><img src=\"a.png\" width=\"40\" height=\"30\"><img src=\"b.png\" alt=\"B\" width=\"40\" height=\"30\"></p>");
            // With the toggle off, nothing is marked.
            assertNull(marks(window).get(0));
            window.perform("AccessibilityAsYouType");
            // perform runs the action later on the event thread and the check follows on its own
            // time, so the test polls until the first image is marked.
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return marks(window).get(0) != null;
                }
            });
            assertEquals(2, marks(window).size());
            assertNotNull(marks(window).get(0));
            assertNull(marks(window).get(1));
        } finally {
            window.close();
        }
    }
}
