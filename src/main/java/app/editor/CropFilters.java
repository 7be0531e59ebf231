/*
 * Builds an image filter that cuts an image down to the crop rectangle held by an
 * ImageCropController. The controller is read each time the filter runs, not when it is built, so
 * the filter uses whatever selection and image bounds the controller holds at that moment.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;
import javax.swing.text.html.HTML;

public final class CropFilters {

  static final Log log = LogFactory.getLog(CropFilters.class);

  private CropFilters() {
  }

  public static BiMapper<BufferedImage, JTextPane, BufferedImage> createCropFilter(final ImageCropController cropController) {
    return new BiMapper<BufferedImage, JTextPane, BufferedImage>() {
      @Override
      public BufferedImage apply(BufferedImage image, JTextPane textPane) {
        if (cropController.getImageElement().getAttributes().isDefined(HTML.Attribute.SRC)) {
          log.debug("Cropping image to new size");
          Rectangle cropRect = cropController.getCropRect();
          Rectangle origRect = cropController.getImageBounds();
          // Both rectangles share one coordinate space, so the crop is shifted to the image's
          // corner and clamped to it: image (100,50,400,300) with crop (150,80,200,100) gives
          // x=50, y=30, w=200, h=100.
          int x = Math.max(0, cropRect.x - origRect.x);
          int y = Math.max(0, cropRect.y - origRect.y);
          int w = Math.min(cropRect.x + cropRect.width - origRect.x, origRect.width) - x;
          int h = Math.min(cropRect.y + cropRect.height - origRect.y, origRect.height) - y;
          return image.getSubimage(x, y, w, h);
        }
        return image;
      }
    };
  }
}
