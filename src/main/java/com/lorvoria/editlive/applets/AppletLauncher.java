/*
 * Runs an applet outside a browser by acting as both its stub and its context. The page file's
 * name=value lines, read as UTF-8, become the applet's parameters, and the file's folder is both
 * the document base and the code base. launch loads the file, makes the applet through its
 * no-argument constructor, and then, on the Swing event thread, sets the stub, shows the applet in
 * a window, and calls init and start. Closing the window calls stop and destroy. Streams set
 * through the context stay in a map for as long as the launcher lives.
 */
package com.lorvoria.editlive.applets;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Plays the browser's part for the editor applet: the page's parameters come from a file of
 * name=value lines, the document base is that file's folder, and the applet is given its stub,
 * then init() and start() in a window; closing the window stops and destroys it.
 * Usage: AppletLauncher page.properties [applet class]
 */
public final class AppletLauncher implements AppletStub, AppletContext {

    /**
     * The page file's entries, read by getParameter, the window's title and size, and getApplet.
     */
    private final Properties parameters;

    private final URL documentBase;

    /**
     * Streams the applet stores by key; setting a null stream removes the key.
     */
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();

    /**
     * Set by show on the event thread, so isActive answers false until an applet has been shown.
     */
    private Applet applet;

    private AppletLauncher(Properties parameters, URL documentBase) {
        this.parameters = parameters;
        this.documentBase = documentBase;
    }

    public static void main(String[] args) throws Exception {
        // With no second argument, the applet made is PageApplet.
        launch(new File(args[0]), args.length > 1 ? args[1] : PageApplet.class.getName());
    }

    /** Shows the applet of the class for the page file, as main does, and answers it. */
    static Applet launch(File pageFile, String appletClass) throws Exception {
        // Made absolute so that getParentFile gives a folder even for a bare name such as
        // page.properties, whose relative parent would be null.
        final File page = pageFile.getAbsoluteFile();
        final Properties parameters = new Properties();
        try (InputStream in = new FileInputStream(page)) {
            parameters.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        final AppletLauncher launcher = new AppletLauncher(parameters, page.getParentFile().toURI().toURL());
        // The class needs a no-argument constructor, and a class that is not an Applet fails the
        // cast.
        final Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
        // invokeAndWait blocks until the window is shown and init and start have run, so the
        // applet returned is already started.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                launcher.show(applet);
            }
        });
        return applet;
    }

    private void show(final Applet shown) {
        applet = shown;
        // The stub is set before init, so getParameter and getDocumentBase already answer during
        // init.
        applet.setStub(this);
        final JFrame frame = new JFrame(parameters.getProperty("NAME", "Editor"));
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
        frame.getContentPane().add(applet);
        // A missing width or height gives a window of 900 by 650, and a value that is not a whole
        // number throws NumberFormatException.
        frame.setSize(Integer.parseInt(parameters.getProperty("width", "900")),
                Integer.parseInt(parameters.getProperty("height", "650")));
        frame.setVisible(true);
        applet.init();
        applet.start();
    }

    // AppletStub

    @Override
    public boolean isActive() {
        return applet != null && applet.isShowing();
    }

    @Override
    public URL getDocumentBase() {
        return documentBase;
    }

    @Override
    public URL getCodeBase() {
        return documentBase;
    }

    @Override
    public String getParameter(String name) {
        return parameters.getProperty(name);
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    @Override
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        // Only a name equal to the NAME parameter finds the applet, so with no NAME parameter
        // every name answers null.
        return name.equals(parameters.getProperty("NAME")) ? applet : null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    /** There is no browser to open the page in: the page is named on standard output. */
    @Override
    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    @Override
    public void showDocument(URL url, String target) {
        System.out.println("showDocument(" + target + "): " + url);
    }

    @Override
    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    @Override
    public void setStream(String key, InputStream stream) throws IOException {
        if (stream == null) {
            streams.remove(key);
        } else {
            streams.put(key, stream);
        }
    }

    @Override
    public InputStream getStream(String key) {
        return streams.get(key);
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }
}
