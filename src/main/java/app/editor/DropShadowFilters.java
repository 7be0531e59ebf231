/*
 * Provides one shared filter that returns a new image with a drop shadow behind the given one.
 * Input that is not translucent is first copied onto a translucent image. The shadow is rendered
 * from that image, and the image is then drawn over the shadow at its origin.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public final class DropShadowFilters {
  private static final Log log = LogFactory.getLog(DropShadowFilters.class);
  public static final BiMapper<BufferedImage, JTextPane, BufferedImage> dropShadowFilter = new BiMapper<BufferedImage, JTextPane, BufferedImage>() {
    @Override
    public BufferedImage apply(BufferedImage image, JTextPane textPane) {
      log.debug("Adding Drop Shadow to image");
      DropShadowRenderer shadowFilter = new DropShadowRenderer();

      BufferedImage rgbImage;
      // The shadow is built from an image with an alpha channel, so images that are not already
      // translucent are redrawn onto a translucent copy of the same size.
      if (Images.getColorModelTransparency(image) == Transparency.TRANSLUCENT) {
        rgbImage = image;
      } else {
        rgbImage = Images.createImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
        Graphics g = rgbImage.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
      }
      BufferedImage shadowImage = shadowFilter.createShadow(rgbImage);
      Graphics2D g = shadowImage.createGraphics();
      g.drawImage(rgbImage, 0, 0, null);
      rgbImage.flush();
      g.dispose();
      return shadowImage;
    }
  };

  private DropShadowFilters() {
  }
}
