/*
 * Draws a string into a translucent image the size of its font bounds plus padding. The image is
 * first filled with the background color, the text is then drawn in the foreground color, and a
 * one-pixel edge rectangle is added for each border pair present.
 */
package app.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

public final class TextImageRenderer {
  private static final GraphicsConfiguration defaultConfig = 
    GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

  public static BufferedImage renderText(String text, Color foreground, Color background, Font font, 
                                         Allocation padding, Maybe<Pair<Color, BasicStroke>> borders) {
    // Use a tiny image to obtain a font render context for measuring the text
    final FontRenderContext frc = createImage(1, 1).createGraphics().getFontRenderContext();
    // An empty text (the string bundle ships empty) has no layout: the image is the padded box.
    final TextLayout layout = text.isEmpty() ? null : new TextLayout(text, font, frc);
    // Bounds are taken relative to the baseline, so y is negative by the ascent; they are measured
    // even for empty text.
    final Rectangle bounds = ViewUtils.toRectangle(font.getStringBounds(text, frc));  
        
    // The padding adds to the text size: a bounds width of 50 with left and right padding of 3
    // gives an image 56 wide.
    final int imageWidth = bounds.width + padding.left + padding.right;
    final int imageHeight = bounds.height + padding.top + padding.bottom;
    // Shifts the origin so the text's top-left lands inside the padding: a bounds y of -12 with
    // top padding 2 puts the baseline at y 14.
    final double dx = Math.abs(bounds.x) + padding.left;
    final double dy = Math.abs(bounds.y) + padding.top;
    
    final BufferedImage image = createImage(imageWidth, imageHeight);
    final Graphics2D g = image.createGraphics();        

    // Fill in background
    GraphicsUtil.fillRectangleColor(g, 0, 0, imageWidth, imageHeight, background);    
    g.translate(dx, dy);    
    // Draw the text    
    g.setColor(foreground);
    g.setFont(font);
    if (layout != null) layout.draw(g, 0.0f, 0.0f);
    // Undoing the shift makes the border rectangle use image coordinates.
    g.translate(-dx, -dy);
    
    // The loop body runs only when a border is present; it uses the pair's color with a fixed
    // one-pixel stroke.
    for(Pair<Color, BasicStroke> border:borders) {
      g.setColor(border.first);
      g.setStroke(new BasicStroke(1));
      // Subtracting one keeps the right and bottom edges of the stroke inside the image.
      g.drawRect(0, 0, imageWidth - 1, imageHeight - 1);
    }
    
    return image;
  }  
  
  private static BufferedImage createImage(int width, int height) {
    return defaultConfig.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
  }
}
