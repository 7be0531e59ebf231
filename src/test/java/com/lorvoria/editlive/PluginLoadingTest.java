package com.lorvoria.editlive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvoria.editlive.applets.AppletLauncher;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Plugins the configuration names are built with the editor's bean: at once, or for a lazy
 * plugin, when an action it lists is first used (the plugin then hears that action); so are those
 * the applet's page parameters name.
 */
class PluginLoadingTest {

    /** A plugin that notes the bean it was built with. */
    public static final class Immediate {
        static ELJBean bean;

        public Immediate(ELJBean bean) {
            Immediate.bean = bean;
        }
    }

    public static final class Lazy {
        static ELJBean bean;
        static volatile boolean heard;

        public Lazy(ELJBean bean) {
            Lazy.bean = bean;
            bean.getEventBroadcaster().registerBeanEditorListener(event -> heard |= event.isRaiseEventAction("startLater"));
        }
    }

    /** A plugin the applet's configuration names. */
    public static final class Configured {
        static ELJBean bean;

        public Configured(ELJBean bean) {
            Configured.bean = bean;
        }
    }

    @Test
    void configuredPluginsAreLoaded() throws Exception {
        String config = "<editLiveConfig><plugins>"
                + "<plugin name=\"now\" class=\"" + Immediate.class.getName() + "\"/>"
                + "<plugin name=\"later\" loadMode=\"lazy\" actions=\"startLater\" class=\"" + Lazy.class.getName() + "\"/>"
                + "</plugins><toolbars><toolbar name=\"t\"><toolbarButton name=\"startLater\"/></toolbar></toolbars>"
                + "</editLiveConfig>";
        ELJBean[] made = new ELJBean[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new ELJBean(null, null, 400, 300, config));
        assertSame(made[0], Immediate.bean);
        assertNull(Lazy.bean);
        // a plugin reads a file through the bean's HTTP managers
        File data = File.createTempFile("data", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("abc", new String(made[0].getHttpFactory().getInputStreamManager().getInputStream(data.toURI().toURL()).readAllBytes(), StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(() -> made[0].getAction("startLater")
                .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "startLater")));
        assertSame(made[0], Lazy.bean);
        // the plugin, once loaded, hears the action that loaded it
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(Lazy.heard);
        SwingUtilities.invokeAndWait(made[0]::cleanup);

        // the page's PluginText parameter names the applet's plugins, and its configuration's plugins load too
        Immediate.bean = null;
        Lazy.bean = null;
        File page = File.createTempFile("page", ".properties");
        page.deleteOnExit();
        Files.write(page.toPath(), ("NAME=plugins\nsetXML=" + URLEncoder.encode("<editLiveConfig><plugins><plugin name=\"cfg\" class=\"" + Configured.class.getName()
                + "\"/></plugins><toolbars/></editLiveConfig>", "UTF-8")
                + "\nPluginText=" + URLEncoder.encode("<plugin name=\"now\" class=\"" + Immediate.class.getName() + "\"/>", "UTF-8")
                + "|" + URLEncoder.encode("<plugin name=\"also\" class=\"" + Lazy.class.getName() + "\"/>", "UTF-8")
                + "\n").getBytes(StandardCharsets.UTF_8));
        AppletLauncher.main(new String[] {page.getPath()});
        for (int i = 0; i < 200 && (Lazy.bean == null || Configured.bean == null); i++) {
            Thread.sleep(100);
        }
        assertTrue(Immediate.bean != null && Immediate.bean.isEditorRunningAsApplet());
        assertSame(Immediate.bean, Lazy.bean);
        assertSame(Immediate.bean, Configured.bean);
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if ("plugins".equals(frame.getTitle())) {
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
    }
}
