/*
 * Writes an image to a new temporary file with ImageIO and returns that file. When no format is
 * given, opaque images are written as JPEG and all others as PNG.
 */
package app.editor;

import java.awt.Transparency;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageFileWriter {
  public static File writeTempFile(RenderedImage image, String format, String tempFilePrefix) throws IOException {

    // if no format was given
    if(TextUtils.isNullOrBlank(format)) {

      // use transparency to determine type (PNG supports transparency, JPG doesn't)
      int transparency = image.getColorModel().getTransparency();
      format = transparency == Transparency.OPAQUE ? "jpg" : "png";
    }
    // The file suffix is the chosen format, so prefix "img" with format "png" gives a name such as
    // img123.png; the file is not deleted here.
    File tempFile = File.createTempFile(tempFilePrefix, new StringBuilder(".").append(format).toString());
    try(FileOutputStream out = new FileOutputStream(tempFile)) {
      ImageIO.write(image, format, out);
    }
    return tempFile;
  }
}
