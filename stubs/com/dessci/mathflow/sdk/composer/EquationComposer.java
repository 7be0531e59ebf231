package com.dessci.mathflow.sdk.composer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the outside equation library the editor loads by reflection (MathFlowReflector):
 * its equation composer, which makes the image of an equation. This plain stand-in draws the text
 * of the MathML on one line, at the point size and resolution it is given.
 */
public class EquationComposer {

    private int dpi = 72;
    private int pointSize = 12;
    private int padding;
    private String mathml = "";
    private String imageType = "png";
    private FontMetrics metrics;

    public EquationComposer() {
    }

    public void SetLicense(String key) {
    }

    public void SetDPI(int dpi) {
        this.dpi = dpi;
    }

    /** The image format; the image made is the same whatever the format. */
    public void SetImageType(String type) {
        this.imageType = type;
    }

    public void SetPointSize(int size) {
        this.pointSize = size;
    }

    public void SetPadding(int padding) {
        this.padding = padding;
    }

    public void SetMathML(String mathml) {
        this.mathml = mathml;
    }

    /** The equation's text, the MathML without its tags, drawn black on white. */
    public Image GenerateImageData() {
        final String text = mathml.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        final Font font = new Font(Font.SERIF, Font.PLAIN, Math.max(1, pointSize * dpi / 72));
        final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        metrics = measure.getFontMetrics(font);
        measure.dispose();
        final BufferedImage image = new BufferedImage(Math.max(1, metrics.stringWidth(text) + 2 * padding),
                metrics.getHeight() + 2 * padding, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawString(text, padding, padding + metrics.getAscent());
        g.dispose();
        return image;
    }

    /** From the top of the last image made to its text's baseline. */
    public int GetAscent() {
        return padding + metrics.getAscent();
    }

    public int GetHeight() {
        return metrics.getHeight() + 2 * padding;
    }
}
