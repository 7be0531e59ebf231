package com.lorvoria.editlive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.editor.BeanWindow;
import app.editor.ImageInsertDialog;
import app.editor.ImagePropertiesDialog;
import app.editor.MediaObjectDialog;
import app.editor.ToggleTab;

import com.dessci.mathflow.sdk.editor.StyleEditorDialog;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.HTTPUrlCallback;

import mediaserver.MediaServer;

/**
 * The image, media and HTTP jobs as a host runs them: the bean in a window, configured to talk to
 * the media server stand-in, its commands broadcast as the toolbar does and the body read back.
 */
class MediaJobsTest {

    private static final String IMAGE_EDITOR =
            "<plugins><plugin name=\"imageEditor\" class=\"com.lorvoria.editlive.plugins.imageEditor.ImageEditor\"/></plugins>";

    /**
     * One folder and one server serve every test. File names put in it (held.png, embedded.png)
     * must differ, because Files.copy fails on an existing file.
     */
    private static File folder;
    private static MediaServer server;
    private BeanWindow window;

    @BeforeAll
    static void startServer() throws Exception {
        folder = Files.createTempDirectory("mediaserver").toFile();
        // Port 0 takes any free port; getBase gives the address actually used.
        server = new MediaServer(0, folder);
        server.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @AfterEach
    void close() throws Exception {
        // window is null when a test failed before opening one. JUnit makes a fresh instance per
        // test, so a window is never closed twice.
        if (window != null) window.close();
    }

    @Test
    void imageEditorFlipsRotatesAndCropsTheSelectedImage() throws Exception {
        window = BeanWindow.open(IMAGE_EDITOR);
        final File picture = picture(40, 30);
        window.setBody("<p>x<img src=\"" + picture.toURI() + "\">y</p>");
        select("img");
        final String flipped = imageCommand("flipHorizontal", picture.toURI().toString());
        // The picture is 40 by 30 with its only red pixel at (0,0), so after a horizontal flip
        // that pixel sits at (39,0). The mask drops the alpha byte that getRGB returns.
        assertEquals(0xff0000, ImageIO.read(new URL(flipped)).getRGB(39, 0) & 0xffffff);
        // An image command is an undo step of its own.
        window.raise(TextEvent.UNDO_ACTION, null);
        assertEquals(picture.toURI().toString(), src(window.body()));
        window.raise(TextEvent.REDO_ACTION, null);
        assertEquals(flipped, src(window.body()));
        select("img");
        final String rotated = imageCommand("rotateCW", flipped);
        // Turning clockwise swaps the sides, so 40 by 30 becomes 30 wide and 40 high.
        assertEquals(30, ImageIO.read(new URL(rotated)).getWidth());
        assertEquals(40, ImageIO.read(new URL(rotated)).getHeight());
        // The first crop command shows the selection, a sixth in from each side, drawn where it lies
        // (just inside its corner is unshaded); the second crops.
        window.raise(TextEvent.CUSTOM_ACTION, "crop");
        assertEquals(0xffffff, BeanWindow.onEdt(() -> {
            final JTextPane pane = window.bean.getEditorPane();
            final Rectangle at = pane.modelToView(pane.getSelectionStart());
            final BufferedImage shown = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
            pane.paint(shown.getGraphics());
            // The image is now 30 by 40, so a sixth in is 5 from the left and about 6.7 from the
            // top. (8,10) lies just inside that corner, and it stays white only if the shading
            // falls outside the selection.
            return shown.getRGB(at.x + 8, at.y + 10) & 0xffffff;
        }));
        // A drag from the image's right half, on the selection's right edge, takes it 10 in.
        BeanWindow.onEdt(() -> {
            final JTextPane pane = window.bean.getEditorPane();
            final Rectangle at = pane.modelToView(pane.getSelectionStart());
            for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
                // MOVED and PRESSED land at x+20, while DRAGGED and RELEASED land at x+10, so the
                // grab moves 10 to the left. y never changes, so only the width can change.
                final int x = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_RELEASED ? at.x + 10 : at.x + 20;
                pane.dispatchEvent(new MouseEvent(pane, id, 0, 0, x, at.y + 20, 1, false, MouseEvent.BUTTON1));
            }
            return null;
        });
        final BufferedImage cropped = ImageIO.read(new URL(imageCommand("crop", rotated)));
        assertEquals(10, cropped.getWidth());
        // The drag was horizontal, so the height is the selection's own: 28 of the image's 40
        // rows.
        assertEquals(28, cropped.getHeight());
        // An image given only its width is flipped at the size it shows, in its own proportions.
        window.setBody("<p>x<img src=\"" + picture.toURI() + "\" width=\"80\">y</p>");
        select("img");
        final BufferedImage wide = ImageIO.read(new URL(imageCommand("flipHorizontal", picture.toURI().toString())));
        assertEquals(80, wide.getWidth());
        // Only width="80" is given, so the 40 by 30 proportions give a height of 60 at twice the
        // size.
        assertEquals(60, wide.getHeight());
    }

    @Test
    void uploadLocalImagesSendsThemAndPointsTheDocumentAtTheUploads() throws Exception {
        window = BeanWindow.open("<mediaSettings><httpUpload href=\"" + server.getBase() + "upload\"/></mediaSettings>");
        final File picture = picture(40, 30);
        window.setBody("<p>x<img src=\"" + picture.toURI() + "\">y</p>");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                window.bean.uploadLocalImages();
                return null;
            }
        });
        final String src = src(window.body());
        assertEquals(server.getBase() + "images/" + picture.getName(), src);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(folder, "images/" + picture.getName()).toPath()));
    }

    @Test
    void insertImageFromTheServerListShowsItInTheDocument() throws Exception {
        final File held = new File(folder, "images/held.png");
        Files.copy(picture(40, 30).toPath(), held.toPath());
        final String url = server.getBase() + "images/held.png";
        window = BeanWindow.open("<mediaSettings><images><imageList><image name=\"Held\" description=\"a held picture\" src=\""
                + url + "\" alt=\"held\"/></imageList></images></mediaSettings>");
        window.setBody("<p>x</p>");
        // The dialog opens from this event, so the event is raised without waiting, and the dialog
        // is then looked up while it is open.
        window.raiseLater(TextEvent.INSERT_IMAGE_ACTION, null);
        final ImageInsertDialog dialog = BeanWindow.window(ImageInsertDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                final JTable library = (JTable) BeanWindow.named(dialog, "jTableLibraryImages");
                library.setRowSelectionInterval(0, 0);
                // The default button is the one that inserts the selected row.
                dialog.getRootPane().getDefaultButton().doClick();
                return null;
            }
        });
        assertEquals(url, src(window.body()));
        assertTrue(window.body().contains("alt=\"held\""), window.body());
    }

    @Test
    void insertImageFromALocalFileShowsItInTheDocument() throws Exception {
        window = BeanWindow.open(IMAGE_EDITOR);
        // A file that does not read as a picture goes in too (the image editor's downscaler threw).
        final File broken = File.createTempFile("broken", ".png");
        broken.deleteOnExit();
        for (final File picture : new File[] {picture(40, 30), broken}) {
            window.setBody("<p>x</p>");
            // The image replaces the selected "x", so a single undo must give back exactly
            // "<p>x</p>".
            window.select("x");
            window.raiseLater(TextEvent.INSERT_LOCAL_IMAGE_ACTION, null);
            final JDialog dialog = BeanWindow.window(JDialog.class);
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    final JFileChooser chooser = BeanWindow.find(dialog.getContentPane(), JFileChooser.class);
                    chooser.setSelectedFile(picture);
                    chooser.approveSelection();
                    return null;
                }
            });
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("<img");
                }
            });
            assertEquals(picture.toURI().toString(), src(window.body()));
            // the image took the selection's place, and one undo puts the selection back
            window.perform("undo");
            // Undo may land after perform returns, so the body is polled.
            BeanWindow.waitFor(() -> "<p>x</p>".equals(window.body()));
        }
    }

    @Test
    void imagePropertiesChangeTheSelectedImage() throws Exception {
        window = BeanWindow.open("");
        final File picture = picture(40, 30);
        window.setBody("<p>x<img src=\"" + picture.toURI() + "\" alt=\"old\" width=\"80\" height=\"60\">y</p>");
        // The image selected forwards, as Shift+Right selects it.
        BeanWindow.onEdt(() -> {
            window.bean.getEditorPane().setCaretPosition(2);
            window.bean.getEditorPane().moveCaretPosition(3);
            return null;
        });
        window.raiseLater(TextEvent.IMAGE_PROPERTIES_ACTION, null);
        final ImagePropertiesDialog dialog = BeanWindow.window(ImagePropertiesDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                ((JTextField) BeanWindow.named(dialog, "jtxtAlt")).setText("new words");
                // Unticking the specified size gives the image its own size back.
                BeanWindow.components(dialog, javax.swing.JCheckBox.class).get(0).doClick();
                ((AbstractButton) BeanWindow.named(dialog, "okButton")).doClick();
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("alt=\"new words\"");
            }
        });
        assertEquals(picture.toURI().toString(), src(window.body()));
        assertTrue(!window.body().contains("width"), window.body());
    }

    @Test
    void insertMediaEmbedsWhatTheOEmbedServiceAnswersForALink() throws Exception {
        final File held = new File(folder, "images/embedded.png");
        Files.copy(picture(40, 20).toPath(), held.toPath());
        final String url = server.getBase() + "images/embedded.png";
        window = BeanWindow.open("<mediaSettings><multimedia allowMediaServices=\"true\"><services><service endpoint=\""
                + server.getBase() + "oembed\" scheme=\"" + server.getBase() + "*\"/></services></multimedia></mediaSettings>");
        window.setBody("<p>x</p>");
        window.raiseLater(TextEvent.INSERT_MEDIA_DIALOG, null);
        final JDialog dialog = BeanWindow.window(JDialog.class);
        // Each answer's size shows as answered, not rescaled by the ratio of the one before.
        answer(dialog, url, "40", "20");
        answer(dialog, server.getBase() + "clip.mp4", "320", "240");
        answer(dialog, url, "40", "20");
        // The reload button's preview shows the picture the service answered.
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return BeanWindow.onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        for (JLabel label : BeanWindow.components(dialog, JLabel.class)) {
                            // 40 is the width of the picture the service points at.
                            if (label.getIcon() != null && label.getIcon().getIconWidth() == 40) return true;
                        }
                        return false;
                    }
                });
            }
        });
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                dialog.getRootPane().getDefaultButton().doClick();
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains(url);
            }
        });
        assertTrue(window.body().contains("<img"), window.body());
    }

    @Test
    void postDocumentSendsTheDocumentToTheServer() throws Exception {
        window = BeanWindow.open("");
        window.setBody("<p>posted words</p>");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // The postdocument button's value: field name, URL, what to do with the answer.
                window.bean.raiseEvent(new TextEvent(window.bean, TextEvent.CUSTOM_ACTION,
                        "doc##lorvoria##" + server.getBase() + "documents##lorvoria##callback##lorvoria##posted", TextEvent.CustomAction.POST_DOCUMENT));
                return null;
            }
        });
        // This is checked at once, so the post has completed by the time onEdt returns.
        final File stored = new File(folder, "documents/document.html");
        assertTrue(stored.isFile());
        assertTrue(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("posted words"));
    }

    @Test
    void insertEquationPutsTheEditedMathMlInTheDocumentAsAnImage() throws Exception {
        window = BeanWindow.open("<mediaSettings><mathml createEquationImage=\"true\"/></mediaSettings>");
        window.setBody("<p>x</p>");
        window.raiseLater(TextEvent.INSERT_MATHML_ACTION, null);
        final StyleEditorDialog editor = BeanWindow.window(StyleEditorDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                editor.setMathML("<math><mi>e</mi><mo>=</mo><mi>m</mi></math>");
                for (AbstractButton button : BeanWindow.buttons(editor.getContentPane())) {
                    if ("OK".equals(button.getText())) button.doClick();
                }
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("mathml=");
            }
        });
        // The image is the equation composer's, and the MathML stays with it for later editing.
        assertTrue(ImageIO.read(new URL(src(window.body()))).getWidth() > 0);
        final Matcher mathml = Pattern.compile("mathml=\"([^\"]*)\"").matcher(window.body());
        assertTrue(mathml.find(), window.body());
        // The attribute carries the MathML URL-encoded. Decoding it must give back exactly what
        // the editor was given.
        assertEquals("<math><mi>e</mi><mo>=</mo><mi>m</mi></math>", URLDecoder.decode(mathml.group(1), "UTF-8"));
    }

    @Test
    void httpRequestsCarryTheHostsCookieGoWhereTheUrlCallbackSaysAndLogInToTheRealm() throws Exception {
        // A page that asks for a login to realm "staff" and records what each request carried.
        final ServerSocket page = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final List<String> requests = new ArrayList<String>();
        final Thread answering = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        try (Socket client = page.accept()) {
                            // ISO-8859-1 maps every byte to one char, so the header text and its
                            // length read back unchanged.
                            final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                            final StringBuilder head = new StringBuilder();
                            int length = 0;
                            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                                head.append(line).append('\n');
                                // "content-length:" is 15 characters long, so the value starts at
                                // index 15.
                                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                            }
                            // The body is read before the socket closes. Closing with unread input
                            // can reset the connection instead of delivering the answer.
                            for (int i = 0; i < length; i++) in.read();
                            // The list is written on this thread and read on the test thread, so
                            // every access locks it.
                            synchronized (requests) {
                                requests.add(head.toString());
                            }
                            // A request without ann:secret in exactly this header form gets 401
                            // and the "staff" challenge. The bean has to retry with the realm's
                            // login to get the 200.
                            final String answer = head.indexOf("Authorization: Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes("UTF-8"))) < 0
                                    ? "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"staff\"\r\nContent-Length: 0\r\n\r\n"
                                    : "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 2\r\n\r\nok";
                            client.getOutputStream().write(answer.getBytes("ISO-8859-1"));
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM running if the test fails before
        // page.close().
        answering.setDaemon(true);
        answering.start();
        final URL pageUrl = new URL("http://127.0.0.1:" + page.getLocalPort() + "/save");
        window = BeanWindow.open("<authentication><realm username=\"ann\" password=\"secret\" realm=\"staff\" domain=\"\"/></authentication>", "",
                new java.util.function.Consumer<ELJBean>() {
                    public void accept(ELJBean bean) {
                        // The cookie is set for the page's own URL. It should then appear only on
                        // requests that reach the page.
                        bean.setCookie("session=abc", pageUrl);
                        bean.setHTTPUrlCallback(new HTTPUrlCallback() {
                            public URL transformUrl(URL url) {
                                // documents.invalid is a reserved name that never resolves. Any
                                // request that reaches the page therefore went through this
                                // callback.
                                return url.getHost().equals("documents.invalid") ? pageUrl : url;
                            }
                        });
                    }
                });
        window.setBody("<p>posted words</p>");
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                window.bean.raiseEvent(new TextEvent(window.bean, TextEvent.CUSTOM_ACTION, "doc##lorvoria##http://documents.invalid/save##lorvoria##callback", TextEvent.CustomAction.POST_DOCUMENT));
                return null;
            }
        });
        synchronized (requests) {
            // There is no wait here, so the post must be finished by the time onEdt returns. The
            // last entry is the retry that followed the 401.
            final String last = requests.get(requests.size() - 1);
            assertTrue(last.startsWith("POST /save "), last);
            assertTrue(last.contains("Cookie: session=abc"), last);
            assertTrue(last.contains("Authorization: Basic "), last);
        }
        // A picture of the body, read against the base URL the host sets, is fetched the same way.
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // The relative pic.png resolves against this base to documents.invalid, and the
                // callback maps that to the page. That is why the image fetch shows up as GET
                // /save.
                window.bean.setBaseURL("http://documents.invalid/");
                window.bean.setBody("<p><img src=\"pic.png\"></p>");
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (requests) {
                    // (?s) lets .* run across the header lines.
                    return requests.get(requests.size() - 1).matches("(?s)GET /save .*Cookie: session=abc.*");
                }
            }
        });
        page.close();
    }

    @Test
    void insertObjectPutsTheObjectInTheDocument() throws Exception {
        // No file is stored at this address; only the written data attribute is checked.
        final String movie = server.getBase() + "images/movie.swf";
        window = BeanWindow.open("");
        window.setBody("<p>x</p>");
        window.raiseLater(TextEvent.INSERT_OBJECT_ACTION, null);
        final MediaObjectDialog dialog = BeanWindow.window(MediaObjectDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // The source tab shows the object's address field.
                textFields(dialog).get(0).setText(movie);
                dialog.getRootPane().getDefaultButton().doClick();
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("<object");
            }
        });
        assertTrue(window.body().contains("data=\"" + movie + "\""), window.body());
    }

    @Test
    void objectsAndMediaKeepTheirInnerMarkupThroughLoadPropertiesInsertAndGetBody() throws Exception {
        final String object = "<object data=\"m.swf\"><param name=\"movie\" value=\"m.swf\">old</object>";
        final String video = "<video width=\"320\"><source src=\"v.mp4\" type=\"video/mp4\"><track src=\"t.vtt\">none</video>";
        window = BeanWindow.open("");
        // Media properties show the selected video, here the second, one with no inner markup.
        window.setBody("<p>a " + video + " b <video src=\"w.mp4\" width=\"100\"></video> c</p>");
        BeanWindow.onEdt(() -> {
            window.bean.getEditorPane().setCaretPosition(8);
            // The caret lands at 8 and the selection reaches back to 7, so the one character is
            // selected backwards.
            window.bean.getEditorPane().moveCaretPosition(7);
            return null;
        });
        window.raiseLater(TextEvent.EDIT_MEDIA_DIALOG, null);
        final JDialog second = BeanWindow.window(JDialog.class);
        assertEquals("w.mp4", BeanWindow.onEdt(() -> textFields(second).get(0).getText()));
        BeanWindow.onEdt(() -> {
            // The dialog is dropped without applying, so the document is left as it was.
            second.dispose();
            return null;
        });
        window.setBody("<p>a " + object + " b " + video + " c</p>");
        // " c" right after the end tag shows that nothing was added after the video.
        assertTrue(window.body().contains(object) && window.body().contains(video + " c"), window.body());
        // The media properties of the loaded video show its source; a new width is written with
        // no attribute of the editor's own.
        select("video");
        window.raiseLater(TextEvent.EDIT_MEDIA_DIALOG, null);
        final JDialog media = BeanWindow.window(JDialog.class);
        assertEquals("v.mp4", BeanWindow.onEdt(new Callable<String>() {
            public String call() {
                final String source = textFields(media).get(0).getText();
                // In this dialog index 2 is the width, as the wait for width="300" shows, and
                // index 3 is the height.
                textFields(media).get(2).setText("300");
                textFields(media).get(3).setText("200");
                media.getRootPane().getDefaultButton().doClick();
                return source;
            }
        }));
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("width=\"300\"");
            }
        });
        assertTrue(window.body().contains("<source src=\"v.mp4\"") && !window.body().contains("resolvedstyle"), window.body());
        // An edited object keeps its params and end tag, and eljcontent is never written out.
        select("object");
        window.raiseLater(TextEvent.OBJECT_PROPERTIES_ACTION, null);
        final MediaObjectDialog properties = BeanWindow.window(MediaObjectDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                textFields(properties).get(0).setText("n.swf");
                properties.getRootPane().getDefaultButton().doClick();
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("n.swf");
            }
        });
        assertTrue(window.body().contains("<param name=\"movie\" value=\"m.swf\"") && window.body().contains("</object>") && !window.body().contains("eljcontent"), window.body());
        // The video tab of insert media puts the source in as an element.
        window.setBody("<p>x</p>");
        window.raiseLater(TextEvent.INSERT_MEDIA_DIALOG, null);
        final JDialog insert = BeanWindow.window(JDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                // ToggleTab 2 is the video tab, and 511 uses tab 1, the embed code tab.
                BeanWindow.components(insert, ToggleTab.class).get(2).doClick();
                final List<JTextField> fields = textFields(insert);
                fields.get(0).setText("movie.mp4");
                fields.get(2).setText("320");
                fields.get(3).setText("240");
                insert.getRootPane().getDefaultButton().doClick();
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("<video");
            }
        });
        // The video may hold only the source element and whitespace before its end tag.
        assertTrue(window.body().matches("(?s).*<video[^>]*><source src=\"movie.mp4\"[^>]*>\\s*</video>.*"), window.body());
        // The embed code tab puts the code's iframe in, written with its end tag.
        window.setBody("<p>x</p>");
        window.raiseLater(TextEvent.INSERT_MEDIA_DIALOG, null);
        final JDialog code = BeanWindow.window(JDialog.class);
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                BeanWindow.components(code, ToggleTab.class).get(1).doClick();
                BeanWindow.components(code, JEditorPane.class).get(0).setText("<iframe src=\"v.html\"></iframe>");
                code.getRootPane().getDefaultButton().doClick();
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.body().contains("<iframe src=\"v.html\"></iframe>");
            }
        });
    }

    /** Reloads the insert media dialog's preview for that link and checks the size it shows. */
    private static void answer(final JDialog dialog, final String link, final String width, final String height) throws Exception {
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                final JTextField field = textFields(dialog).get(0);
                field.setText(link);
                // The first button beside the field, under the same parent, reloads the preview.
                BeanWindow.find(field.getParent(), JButton.class).doClick();
                return null;
            }
        });
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return BeanWindow.onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        // The insert media dialog's width field is index 1 and its height field is
                        // index 2. They are polled on the EDT until the answer has filled them.
                        return width.equals(textFields(dialog).get(1).getText());
                    }
                });
            }
        });
        assertEquals(height, BeanWindow.onEdt(new Callable<String>() {
            public String call() {
                return textFields(dialog).get(2).getText();
            }
        }));
    }

    private static List<JTextField> textFields(Container container) {
        final List<JTextField> found = new ArrayList<JTextField>();
        for (Component c : container.getComponents()) {
            // Only showing fields count, so the fields of hidden tabs do not shift the indices. A
            // field held directly by a combo box is its editor and is skipped.
            if (c instanceof JTextField && c.isShowing() && !(container instanceof JComboBox)) found.add((JTextField) c);
            // The search goes depth first in component order, so an index means position in that
            // order.
            if (c instanceof Container) found.addAll(textFields((Container) c));
        }
        return found;
    }

    /**
     * Sends an image editor command as its toolbar button does, and gives the image's new src. The
     * plugin sets itself up once the editor has loaded, so the command is sent until it is there.
     */
    private String imageCommand(final String command, final String oldSrc) throws Exception {
        // An anonymous class can only capture effectively final locals, so the result comes out
        // through an array slot.
        final String[] src = new String[1];
        BeanWindow.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The command is sent again on each poll until the src changes. A command that
                // leaves the src as it was never ends the wait.
                window.raise(TextEvent.CUSTOM_ACTION, command);
                src[0] = src(window.body());
                return !src[0].equals(oldSrc);
            }
        });
        return src[0];
    }

    /** A white picture of that size with a red top left pixel, in a file of its own. */
    private static File picture(int width, int height) throws Exception {
        final File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A BufferedImage's graphics draw in white by default, so this whitens the whole picture.
        image.getGraphics().fillRect(0, 0, width, height);
        // The one red pixel is what lets flips and turns be checked.
        image.setRGB(0, 0, 0xff0000);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Selects the document's first element of that tag (an image, object, video), as a click on it does. */
    private void select(final String tag) throws Exception {
        BeanWindow.onEdt(new Callable<Void>() {
            public Void call() {
                final HTMLDocument doc = (HTMLDocument) window.bean.getEditorPane().getDocument();
                for (int i = 0; i < doc.getLength(); i++) {
                    final Element e = doc.getCharacterElement(i);
                    // NameAttribute holds an HTML.Tag whose string form is the tag name.
                    // String.valueOf also copes with elements that have none.
                    if (tag.equals(String.valueOf(e.getAttributes().getAttribute(StyleConstants.NameAttribute)))) {
                        // The caret is placed at the end and then moved to the start, so only this
                        // element is selected, running backwards.
                        window.bean.getEditorPane().setCaretPosition(e.getEndOffset());
                        window.bean.getEditorPane().moveCaretPosition(e.getStartOffset());
                        return null;
                    }
                }
                throw new AssertionError("no " + tag);
            }
        });
    }

    private static String src(String body) {
        // This finds the first img only, and only a src in double quotes.
        final Matcher m = Pattern.compile("<img[^>]*src=\"([^\"]*)\"").matcher(body);
        assertTrue(m.find(), body);
        return m.group(1);
    }
}
