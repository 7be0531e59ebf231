/*
 * Drives the editor bean in a window through the accessibility report: each test sets a body,
 * raises the report event, then reads the issues back out of the report dialog's table. The first
 * test also chooses a document-wide issue to move the caret, and inserts a second image to check
 * that the open report is rechecked. Each test opens its own window and closes it in a finally
 * block, so a failed assertion still closes it.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The accessibility report (283) lists what an image without alt text breaks, and checks
 * again as the document changes.
 */
class AccessibilityReportTest {

    /**
     * Reads every row through the table's ErrorTableModel on the event thread, so the list is a
     * snapshot taken at call time; calling it again later shows the rechecked results.
     */
    private static List<AccessibilityIssue> issues(final AccessibilityDialog dialog) throws Exception {
        return BeanWindow.onEdt(new Callable<List<AccessibilityIssue>>() {
            public List<AccessibilityIssue> call() {
                ErrorTableModel model = (ErrorTableModel) BeanWindow.find(dialog.getContentPane(), JTable.class).getModel();
                List<AccessibilityIssue> found = new ArrayList<AccessibilityIssue>();
                for (int i = 0; i < model.getRowCount(); i++) {
                    found.add(model.getError(i));
                }
                return found;
            }
        });
    }

    @Test
    void reportListsTheImageWithoutAltText() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        try {
            window.setBody("<p>Our logo <img src=\"logo.jpg\"> here</p>");
            window.raise(TextEvent.DISPLAY_ACCESSIBILITY_REPORT_ACTION, null);
            final AccessibilityDialog dialog = BeanWindow.window(AccessibilityDialog.class);
            final List<AccessibilityIssue> issues = issues(dialog);
            List<String> images = new ArrayList<String>();
            for (AccessibilityIssue issue : issues) {
                // Only issues tied to an element carrying a src attribute count here, so issues
                // with a null element, which cover the whole document, are skipped.
                if (issue.getElement() != null && issue.getElement().getAttributes().getAttribute(javax.swing.text.html.HTML.Attribute.SRC) != null) {
                    images.add(issue.getSource() + " " + issue.getSeverity());
                }
            }
            // WCAG 1.1.1 and Section 508 rule a, both errors
            assertEquals(2, images.size(), images.toString());
            assertTrue(images.contains(Standard.WCAG_2_A + " " + ErrorLevel.ERROR), images.toString());
            // a whole document issue (no headings), chosen in the list, puts the caret at the document's end
            int whole = 0;
            // Stops at the first issue without an element; if no such issue existed, get would
            // throw once the index passed the end.
            while (issues.get(whole).getElement() != null) {
                whole++;
            }
            final int row = whole;
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    // The caret is moved to 1 first, so the wait below shows the row selection
                    // moved it to the end rather than finding it already there.
                    window.bean.getEditorPane().setCaretPosition(1);
                    BeanWindow.find(dialog.getContentPane(), JTable.class).setRowSelectionInterval(row, row);
                    return null;
                }
            });
            // Polled because the caret moves in response to the selection; each check reads the
            // caret and length on the event thread.
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return BeanWindow.onEdt(new Callable<Boolean>() {
                        public Boolean call() {
                            return window.bean.getEditorPane().getCaretPosition() == window.bean.getEditorPane().getDocument().getLength();
                        }
                    });
                }
            });
            // a second image typed in is checked while the report shows
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    window.bean.insertHTMLAtCursor("<img src=\"photo.jpg\">");
                    return null;
                }
            });
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Compares with the first snapshot, which is still held: one more image should
                    // add the same two rule issues as the first image did.
                    return issues(dialog).size() == issues.size() + 2;
                }
            });
        } finally {
            window.close();
        }
    }

    @Test
    void reportListsTheAudioChecks() throws Exception {
        final BeanWindow window = BeanWindow.open("");
        try {
            window.setBody("<p>Listen</p><audio src=\"talk.mp3\"></audio>");
            window.raise(TextEvent.DISPLAY_ACCESSIBILITY_REPORT_ACTION, null);
            List<String> audio = new ArrayList<String>();
            for (AccessibilityIssue issue : issues(BeanWindow.window(AccessibilityDialog.class))) {
                // Audio issues are matched by the element's name; the tips are collected only so a
                // failing count prints them.
                if (issue.getElement() != null && "audio".equals(issue.getElement().getName())) {
                    audio.add(issue.getTip());
                }
            }
            // WCAG 1.2.1 (audio-only alternative) and 1.4.2 (audio control)
            assertEquals(2, audio.size(), audio.toString());
        } finally {
            window.close();
        }
    }
}
