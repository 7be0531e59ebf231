package com.lorvoria.editlive.plugins.linkchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.editor.BeanWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * Job 74: the broken-link report (linkchecker plugin) asks a server on this machine for each link
 * and lists the one it does not find.
 */
class LinkCheckerTest {

    /** Answers 404 for /missing and 200 for any other path. */
    private static ServerSocket serve() throws Exception {
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        String request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                        String status = request != null && request.contains(" /missing ") ? "404 Not Found" : "200 OK";
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    } catch (Exception e) {
                        // closed
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    void reportListsTheBrokenLink() throws Exception {
        final ServerSocket server = serve();
        final String site = "http://localhost:" + server.getLocalPort();
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"BrokenHyperlinkReport\" "
                + "class=\"com.lorvoria.editlive.plugins.linkchecker.LinkChecker\" loadMode=\"immediate\"/></plugins>",
                "<toolbarButton name=\"BrokenHyperlinkReport\"/>", null);
        try {
            window.setBody("<p><a href=\"" + site + "/page\">found</a> and <a href=\"" + site + "/missing\">lost</a></p>");
            window.perform("BrokenHyperlinkReport");
            final LinkCheckerDialog dialog = BeanWindow.window(LinkCheckerDialog.class);
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return BeanWindow.onEdt(new Callable<Boolean>() {
                        public Boolean call() {
                            LinkTableModel model = (LinkTableModel) BeanWindow.find(dialog.getContentPane(), JTable.class).getModel();
                            return model.getPendingCount() == 0 && model.getRowCount() > 0;
                        }
                    });
                }
            });
            assertEquals("1 " + site + "/missing", BeanWindow.onEdt(new Callable<String>() {
                public String call() {
                    LinkTableModel model = (LinkTableModel) BeanWindow.find(dialog.getContentPane(), JTable.class).getModel();
                    return model.getRowCount() + " " + model.getLink(0).getUrl();
                }
            }));
        } finally {
            window.close();
            server.close();
        }
    }
}
