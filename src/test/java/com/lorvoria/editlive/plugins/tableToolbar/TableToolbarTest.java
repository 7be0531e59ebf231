/*
 * Tests the tableToolbar plugin through editor windows opened with the PLUGIN configuration. Each
 * test sets the body HTML, places the caret in a cell with caretTo, performs one action or raises
 * editor events, and polls until the body or the toolbar shows the result. Its assertions match
 * the output HTML with regular expressions, so they depend on the exact spacing and attribute
 * order the plugin writes. Each window is closed in a finally block so that a failed wait or
 * assertion leaves no window open.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.editor.BeanWindow;
import app.editor.InlineToolbarPanel;

import com.lorvoria.editlive.common.TextEvent;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * The tableToolbar plugin's header mapping: the first applyCellHeaders makes the cell at
 * the cursor a header with an id, the second gives the data cell at the cursor that id in its
 * headers attribute. Its percentage sizing keeps the table's share of the width, and turns a
 * sized cell's width to its share of the row, in a table with a caption too.
 */
class TableToolbarTest {

    /**
     * Puts the caret one character past the start of the first match in the document's plain text,
     * so it lands inside that cell. For example, if "Name" starts at offset 4, the caret goes to
     * 5. If the text is missing, indexOf gives -1 and the caret goes to 0.
     */
    private static void caretTo(final BeanWindow window, final String text) throws Exception {
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                JTextPane pane = window.bean.getEditorPane();
                pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text) + 1);
                return null;
            }
        });
    }

    /**
     * loadMode is immediate so the plugin's buttons exist as soon as the window opens.
     */
    private static final String PLUGIN = "<plugins><plugin name=\"tableToolbar\" "
            + "class=\"com.lorvoria.editlive.plugins.tableToolbar.TableToolbarPlugin\" loadMode=\"immediate\"/></plugins>";

    @Test
    void headerCellIsMappedToADataCell() throws Exception {
        final BeanWindow window = BeanWindow.open(PLUGIN,
                "<toolbarButton name=\"applyCellHeaders\"/><toolbarButton name=\"clearCellHeaders\"/>", null);
        try {
            window.setBody("<table><tr><td>Name</td><td>Age</td></tr><tr><td>Ann</td><td>7</td></tr></table>");
            caretTo(window, "Name");
            // The first call, with the caret in "Name", has to finish before the second. The
            // second call finds the header id only once the th exists.
            window.perform("applyCellHeaders");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("<th id=");
                }
            });
            caretTo(window, "Ann");
            window.perform("applyCellHeaders");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("headers=");
                }
            });
            String body = window.body();
            // The id is read from the header cell, so the data cell must carry that exact value
            // and not just any headers attribute.
            Matcher id = Pattern.compile("<th id=\"([^\"]+)\">Name</th>").matcher(body);
            assertTrue(id.find(), body);
            assertTrue(body.contains("<td headers=\"" + id.group(1) + "\">Ann</td>"), body);
        } finally {
            window.close();
        }
    }

    @Test
    void percentageSizingKeepsTheTablesShareOfTheWidth() throws Exception {
        final BeanWindow window = BeanWindow.open(PLUGIN, "<toolbarButton name=\"percentageTableSizing\"/>", null);
        try {
            // A 300px table with a caption and a 100px cell. Both the table and the sized cell
            // must end up in percent.
            window.setBody("<table style=\"width: 300px\"><caption>Top</caption><tr><td style=\"width: 100px\">a</td><td>b</td></tr></table>");
            caretTo(window, "a");
            window.perform("percentageTableSizing");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("%");
                }
            });
            Matcher width = Pattern.compile("<table[^>]*width: (\\d+)%").matcher(window.body());
            // The table's percentage is only bounded below 50, not checked to an exact value.
            assertTrue(width.find() && Integer.parseInt(width.group(1)) < 50, window.body());
            // The pattern requires the leading space and trailing semicolon in the style the
            // plugin writes.
            assertTrue(window.body().matches("(?s).*<td style=\" width: \\d+%;\">a.*"), window.body());
        } finally {
            window.close();
        }
    }

    @Test
    void pixelSizingGivesTheTableTheHeightOfItsRows() throws Exception {
        final BeanWindow window = BeanWindow.open(PLUGIN, "<toolbarButton name=\"pixelTableSizing\"/>", null);
        try {
            // The table and one cell in each row have percentage heights. The wait passes only
            // once no percent sign is left anywhere in the body.
            window.setBody("<table style=\"height: 50%\"><tr><td style=\"height: 50%\">a</td><td>b</td></tr><tr><td style=\"height: 50%\">c</td><td>d</td></tr></table>");
            caretTo(window, "a");
            window.perform("pixelTableSizing");
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("height: ") && !window.body().contains("%");
                }
            });
            // the table is as tall as one column of cells, not as the cells of both columns added up
            Matcher height = Pattern.compile("<table style=\" height: (\\d+)px;.*?height: (\\d+)px;.*?height: (\\d+)px;").matcher(window.body());
            assertTrue(height.find() && Integer.parseInt(height.group(1))
                    < (Integer.parseInt(height.group(2)) + Integer.parseInt(height.group(3))) * 3 / 2, window.body());
        } finally {
            window.close();
        }
    }

    @Test
    void toolbarAskedForWhileAnImageIsSelectedShowsOnResume() throws Exception {
        // The inline toolbar named "table" holds applyCellHeaders, and the main toolbar is left
        // empty.
        final BeanWindow window = BeanWindow.open(PLUGIN + "<inlineToolbars><inlineToolbar name=\"table\">"
                + "<toolbarButton name=\"applyCellHeaders\"/></inlineToolbar></inlineToolbars>", "", null);
        try {
            // The panel is looked up inside the text pane, and its visibility is read on the event
            // thread each time it is polled.
            final Callable<Boolean> shown = new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return BeanWindow.onEdt(new Callable<Boolean>() {
                        public Boolean call() {
                            return BeanWindow.find(window.bean.getTextPane(), InlineToolbarPanel.class).isVisible();
                        }
                    });
                }
            };
            window.setBody("<table><tr><td>a</td><td>b</td></tr></table>");
            caretTo(window, "a");
            // The first wait shows that the toolbar appears once the caret is in a cell. Only then
            // does the event sequence below test whether it comes back.
            BeanWindow.waitFor(shown);
            // out of the table, an image selected, back in the table, the image left
            window.raise(TextEvent.NOT_IN_TABLE, null);
            window.raise(TextEvent.IS_IMAGE_UPDATE, null);
            window.raise(TextEvent.IN_TABLE, null);
            window.raise(TextEvent.NOT_IMAGE_UPDATE, null);
            // This passes only if the panel is visible again after NOT_IMAGE_UPDATE, the last
            // event raised.
            BeanWindow.waitFor(shown);
        } finally {
            window.close();
        }
    }
}
