/*
 * Tests the link checker two ways: through a full editor window, and on its table model alone. The
 * first test starts a MediaServer on a temporary folder and opens a window with the plugin loaded.
 * It puts links of every kind in the body, runs the report, then edits a broken URL in the table,
 * confirms with OK, and undoes and redoes the write-back. The second test feeds one finished
 * result to an empty model from the test thread. It then checks the row count and which thread the
 * listeners were told on.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.editor.BeanWindow;

import com.lorvoria.editlive.common.TextEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.Test;

import mediaserver.MediaServer;

/**
 * The broken-link report (linkchecker plugin) asks the media server stand-in for each link
 * and lists the file it does not hold and the malformed URL; a link to a local file is checked too,
 * and listed when the file is not there.
 */
class LinkCheckerTest {

    @Test
    void reportListsTheBrokenLink() throws Exception {
        final File folder = Files.createTempDirectory("mediaserver").toFile();
        final MediaServer server = new MediaServer(0, folder);
        server.start();
        // The file is written after start, and only held.png exists, so missing.png is the one
        // server link the report should list.
        Files.write(new File(folder, "images/held.png").toPath(), new byte[] {1});
        // site has no trailing slash, because each link below adds "/held.png" or "/missing.png"
        // to it.
        final String site = server.getBase() + "images";
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"BrokenHyperlinkReport\" "
                + "class=\"com.lorvoria.editlive.plugins.linkchecker.LinkChecker\" loadMode=\"immediate\"/></plugins>",
                "<toolbarButton name=\"BrokenHyperlinkReport\"/>", null);
        try {
            // Five links: two to the server, one with a malformed scheme, and two relative local
            // names. The assertion below expects held.png and pom.xml to be left out.
            window.setBody("<p><a href=\"" + site + "/held.png\">found</a>, <a href=\"" + site + "/missing.png\">lost</a>"
                    + " and <a href=\"htp:/bad\">bad</a>, beside the local <a href=\"pom.xml\">file</a> and <a href=\"missing.xml\">none</a></p>");
            window.perform("BrokenHyperlinkReport");
            final LinkCheckerDialog dialog = BeanWindow.window(LinkCheckerDialog.class);
            // The check results arrive later, so the test polls until no check is pending and more
            // than two rows exist. The model is read on the event thread.
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return BeanWindow.onEdt(new Callable<Boolean>() {
                        public Boolean call() {
                            LinkTableModel model = (LinkTableModel) BeanWindow.find(dialog.getContentPane(), JTable.class).getModel();
                            return model.getPendingCount() == 0 && model.getRowCount() > 2;
                        }
                    });
                }
            });
            // The TreeSet makes the check independent of row order, so the expected string is
            // written in sorted order.
            assertEquals("3 [htp:/bad, " + site + "/missing.png, missing.xml]", BeanWindow.onEdt(new Callable<String>() {
                public String call() {
                    LinkTableModel model = (LinkTableModel) BeanWindow.find(dialog.getContentPane(), JTable.class).getModel();
                    return model.getRowCount() + " " + new TreeSet<String>(Arrays.asList(model.getLink(0).getUrl(), model.getLink(1).getUrl(), model.getLink(2).getUrl()));
                }
            }));
            // a URL mended in the report is written back on OK, as an undo step
            final String before = window.body();
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    JTable table = BeanWindow.find(dialog.getContentPane(), JTable.class);
                    int row = 0;
                    // The row is found by its URL because row order is not fixed; the loop relies
                    // on "htp:/bad" being listed.
                    while (!((LinkTableModel) table.getModel()).getLink(row).getUrl().equals("htp:/bad")) {
                        row++;
                    }
                    // The edit goes through the model at column 1, the URL column, just as a cell
                    // edit in the table would.
                    table.getModel().setValueAt(site + "/held.png", row, 1);
                    return null;
                }
            });
            BeanWindow.click(dialog, "okButton");
            // The write-back after OK is polled for, since it is not known to have finished when
            // click returns.
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !window.body().contains("htp:/bad");
                }
            });
            final String mended = window.body();
            // A single undo must bring back the whole body read before the edit, so the write-back
            // counts as one step.
            window.raise(TextEvent.UNDO_ACTION, null);
            assertEquals(before, window.body());
            window.raise(TextEvent.REDO_ACTION, null);
            assertEquals(mended, window.body());
        } finally {
            window.close();
            server.stop();
        }
    }

    @Test
    void emptyModelListsABrokenLinkReportedLater() throws Exception {
        LinkTableModel model = new LinkTableModel();
        final List<Boolean> onEdt = new ArrayList<Boolean>();
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                onEdt.add(SwingUtilities.isEventDispatchThread());
            }
        });
        // updateStatus(false) marks the link as broken before it is handed over, so the model has
        // a row to list.
        LinkEntry link = new LinkEntry("htp:/bad");
        link.updateStatus(false);
        model.update(null, link);
        // The empty task runs only after events queued earlier on the event thread, so the
        // listener call has happened by the time it returns.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertEquals(1, model.getRowCount());
        // a result reported off the event thread reaches the table's listeners on the event thread
        assertEquals(Arrays.asList(true), onEdt);
    }
}
