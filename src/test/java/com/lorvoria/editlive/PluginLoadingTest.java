package com.lorvoria.editlive;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Plugins the configuration names are built with the editor's bean: at once, or for a lazy
 * plugin, when an action it lists is first used.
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

        public Lazy(ELJBean bean) {
            Lazy.bean = bean;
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
        SwingUtilities.invokeAndWait(() -> made[0].getAction("startLater")
                .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "startLater")));
        assertSame(made[0], Lazy.bean);
        SwingUtilities.invokeAndWait(made[0]::cleanup);
    }
}
