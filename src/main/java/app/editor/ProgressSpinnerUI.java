/*
 * Draws an eight-spoke spinner whose spoke shades shift on every animation frame. installUI
 * records the component and starts a SpinnerTimer, which calls advanceFrame and repaints. Hiding
 * the component stops the timer and drops it, showing it starts a new one, and uninstallUI stops
 * it. Every size query returns a fixed 28 by 28.
 */
package app.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.PanelUI;

public final class ProgressSpinnerUI extends PanelUI implements ComponentListener {
    /**
     * Round caps make each zero-length line drawn in paint show as a dot 6 pixels wide.
     */
    private static final BasicStroke stroke = new BasicStroke(6.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    private static final Dimension size = new Dimension(28, 28);
    private static final Color lightColor = new Color(204, 204, 204);
    private static final Color darkColor = new Color(153, 153, 153);
    /**
     * Filled by the constructor: shades[0] is the dark color and shades[7] is close to the light
     * color.
     */
    private final Color[] shades = new Color[8];
    private Timer timer;
    /**
     * Rotation offset, kept in 0..7 by advanceFrame.
     */
    private int frame = 4;
    private Component component;

    public ProgressSpinnerUI() {
        for (int i = 0; i < 8; i++) {
            this.shades[i] = new Color(interpolate(i, darkColor.getRed(), lightColor.getRed()), interpolate(i, darkColor.getGreen(), lightColor.getGreen()), interpolate(i, darkColor.getBlue(), lightColor.getBlue()));
        }
    }

    private static int interpolate(int i, int start, int end) {
        // Steps from start toward end in eighths. With start 153, end 204 and i = 4: 153 -
        // (-51*4)/8 = 178.5, truncated to 178. Since i stays below 8, end itself is never reached.
        return Math.min((int) (((double) start) - (((double) ((start - end) * i)) / 8.0d)), 255);
    }

    @Override
    public final void installUI(JComponent c) {
        super.installUI(c);
        this.component = c;
        // ColorUIResource marks the background as installed by the UI, so a change of look and
        // feel may replace it.
        c.setBackground(new ColorUIResource(Color.white));
        c.setOpaque(false);
        c.addComponentListener(this);
        startTimer();
    }

    private void startTimer() {
        // Created on demand because componentHidden throws the timer away.
        if (this.timer == null) {
            this.timer = new SpinnerTimer(this);
        }
        // The isRunning check keeps a repeated show from restarting a timer that is already
        // running.
        if (!this.timer.isRunning()) {
            this.timer.start();
        }
    }

    @Override
    public final void uninstallUI(JComponent c) {
        c.setBackground(null);
        c.removeComponentListener(this);
        if (this.timer != null) {
            this.timer.stop();
        }
        super.uninstallUI(c);
    }

    @Override
    public final void paint(Graphics g, JComponent c) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(lightColor);
        ((Graphics2D) g).setStroke(stroke);
        // With frame 2, spoke 0 gets shades[6] (0 - (2-8)), spoke 2 gets shades[0] and spoke 7
        // gets shades[5], so the darkest dot sits on the spoke equal to frame.
        for (int spoke = 0; spoke < 8; spoke++) {
            // shades rotate with the current frame, wrapping around the 8 spokes
            g.setColor(this.shades[spoke - (spoke < this.frame ? this.frame - 8 : this.frame)]);
            // Start and end points are the same, so each spoke is a dot on a circle of radius 9
            // around the centre (14, 14) of the 28-pixel box.
            g.drawLine(spokeX(spoke) + 14, spokeY(spoke) + 14, spokeX(spoke) + 14, spokeY(spoke) + 14);
        }
        g.dispose();
    }

    final Component getComponent() {
        return this.component;
    }

    private static int spokeX(int spoke) {
        // Using sin for x and cos for y puts spoke 0 straight below the centre, because Swing's y
        // axis grows downward.
        return (int) Math.round(Math.sin(spokeAngle(spoke)) * 9.0d);
    }

    private static int spokeY(int spoke) {
        return (int) Math.round(Math.cos(spokeAngle(spoke)) * 9.0d);
    }

    private static double spokeAngle(int spoke) {
        // Integer division happens before the conversion; 8 divides 360 exactly, which gives
        // 45-degree steps.
        return Math.toRadians((double) ((spoke * 360) / 8));
    }

    @Override
    public final Dimension getMinimumSize(JComponent c) {
        return size;
    }

    @Override
    public final Dimension getPreferredSize(JComponent c) {
        return size;
    }

    @Override
    public final Dimension getMaximumSize(JComponent c) {
        return size;
    }

    public final void advanceFrame() {
        // Each tick moves the darkest shade back one spoke, and going below 0 wraps round to 7.
        this.frame--;
        if (this.frame < 0) {
            this.frame = 7;
        }
        if (this.frame >= 8) {
            this.frame = 0;
        }
    }

    @Override
    public final void componentShown(ComponentEvent event) {
        startTimer();
    }

    @Override
    public final void componentResized(ComponentEvent event) {
    }

    @Override
    public final void componentMoved(ComponentEvent event) {
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
        if (this.timer != null) {
            this.timer.stop();
            // Set to null so the next startTimer builds a new SpinnerTimer.
            this.timer = null;
        }
    }
}
