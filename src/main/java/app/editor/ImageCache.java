/*
 * Saves images as files in the system temporary directory and registers each written image with
 * the cache manager under its file URL. Both public entry points derive a file name and extension
 * from the image URL and then share writeImage, which switches to png for translucent images and
 * writes asynchronously. writeImageToTemp reuses the URL's own file name and refuses names that
 * resolve outside the temporary directory. writeDataImage makes a fresh temporary file that is
 * marked for deletion at exit.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.http.manager.DataUrlSupport;

import java.awt.Container;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Write an image to the local filesystem.
 */
public final class ImageCache {

  static {
    DataUrlSupport.install();
  }

  private static final Log log = LogFactory.getLog(ImageCache.class);
  /**
   * Read once at class load; files written here are placed in, or checked against, this directory.
   */
  private static final String tempDir = System.getProperty("java.io.tmpdir");
  private final CacheManager cacheManager;

  public ImageCache(CacheManager cacheManager) {
    this.cacheManager = cacheManager;
  }

  /**
   * Write an image to temporary local storage.
   *
   * @param url       image URL
   * @param image     image, may be null
   * @param component image component
   * @return local image
   */
  public final File writeImageToTemp(String url, Image image, Container component) {
    String requestedExt = getImageExtension(url);
    String baseName = getImageFileName(url);
    File localImage = new File(tempDir, baseName);
    // The base name is taken from the URL after decoding, so its canonical path is checked; a name
    // that leaves the directory gives null and nothing is written.
    if (!isInsideTempDir(localImage)) {
      log.debug("Image file name does not resolve to a file in the temporary directory: " + baseName);
      return null;
    }
    return writeImage(image, component, localImage, requestedExt);
  }

  private static boolean isInsideTempDir(File file) {
    try {
      String base = new File(tempDir).getCanonicalPath();
      // The trailing separator stops a sibling such as /tmp2/a.png from passing as inside /tmp; a
      // path that cannot be resolved counts as outside.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return file.getCanonicalPath().startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Write an image, which may come from a data: URL, to a new temporary file.
   *
   * @param sourceImage  image URL
   * @param image        image, may be null
   * @param imageElement image component
   * @return local image
   */
  public final File writeDataImage(String sourceImage, Image image, Container imageElement) {
    String newImageLocation = sourceImage;
    // Null or data: sources have no usable file name, so one is made up: image.png, or image plus
    // the parsed data URL subtype as its extension.
    if (newImageLocation == null) {
      newImageLocation = "image.png";
    } else if (newImageLocation.startsWith("data:")) {
      Maybe<DataUri> dataUri = DataUri.parse(newImageLocation).value();
      String imageName = "image.png";
      if (dataUri.isPresent()) {
        imageName = "image." + dataUri.getOrDie().subtype;
      }
      newImageLocation = imageName;
    }

    String requestedExt = getImageExtension(newImageLocation);
    return writeImage(image, imageElement, createTempImageFile(newImageLocation, requestedExt), requestedExt);
  }

  /**
   * Get a filename extension to use for an image.
   *
   * @param urlString image URL
   * @return filename extension
   */
  public static String getImageExtension(String urlString) {
    String fileName = getImageFileName(urlString);
    String requestedExt;
    // Takes the text after the last dot of the file name, so pic.gif gives gif; a name with no dot
    // or an unrecognised format falls back to jpg.
    int extDot = fileName.lastIndexOf('.');

    if (extDot < 0) {
      requestedExt = "jpg";
    } else {
      requestedExt = UrlEncoder.stripQuery(fileName.substring(extDot + 1));
      if (!ImageUtils.isImageFormat(requestedExt)) {
        requestedExt = "jpg";
      }
    }
    return requestedExt;
  }

  /**
   * Get a usable filename from a URL.
   *
   * @param urlString URL as a String
   * @return filename
   */
  private static String getImageFileName(String urlString) {
    String fileName = urlString;
    if (fileName.indexOf('/') >= 0) {
      fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
    }
    fileName = UrlEncoder.stripQuery(fileName);
    try {
      fileName = UrlEncoder.decode(fileName, Encodings.DEFAULT_CHARSET, false);
    } catch (IllegalArgumentException ex) {
      log.debug("Unable to URL decode image " + fileName);
    }
    return fileName;
  }

  private static File createTempImageFile(String imageURL, String ext) {
    File localImage = null;

    String name = getImageFileName(imageURL);
    if (name.indexOf('.') > 0) {
      name = name.substring(0, name.lastIndexOf('.'));
    }
    // File.createTempFile rejects prefixes shorter than three characters, so short names are
    // replaced by eight random lowercase letters.
    if (name.length() < 3) {
      StringBuilder sb = new StringBuilder();
      Random rand = new Random();
      for (int i = 0; i < 8; i++) {
        sb.append((char) ('a' + rand.nextInt('z' - 'a' + 1)));
      }
      name = sb.toString();
    } else {
      // remove "_n" suffix
      int underscore = name.lastIndexOf('_');
      // A trailing underscore plus digits, as in photo_123, is cut back to photo; an empty suffix
      // counts as all digits, so photo_ also becomes photo.
      if (underscore > 1 && underscore < name.length()
          && isAllDigits(name.substring(underscore + 1))) {
        name = name.substring(0, underscore);
      }
    }

    name = UrlNameSanitizer.sanitize(name + '_');
    try {
      // createTempFile adds a generated part between prefix and suffix, giving names such as
      // photo_12345.png, so each call gets a new file; on failure null is returned.
      localImage = File.createTempFile(name, "." + ext);
      localImage.deleteOnExit();
    } catch (IOException e) {
      log.debug("Unable to create new image with randomly generated URL", e);
    }
    return localImage;
  }

  private static boolean isAllDigits(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isDigit(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  private File writeImage(final Image image, final Container imageElement, File localImage,
      String requestedExt) {
    if (localImage == null) {
      return null;
    }
    String ext = requestedExt;
    BufferedImage bufferedImage = null;
    if (image != null) {
      bufferedImage = Images.toBufferedImage(image, imageElement, ext);
      // A translucent result is saved as png, whatever extension was requested.
      boolean alpha = bufferedImage != null && Images.getColorModelTransparency(bufferedImage) == Transparency.TRANSLUCENT;
      if (alpha) {
        ext = "png";
      }
    }

    // When the extension changes, the reserved file with the old extension is deleted and a
    // sibling with the new one is used: /tmp/photo_1.jpg becomes /tmp/photo_1.png.
    if (!ext.equals(requestedExt)) {
      localImage.delete();
    }
    String filePath = localImage.getPath();
    int extDot = filePath.lastIndexOf('.');
    if (extDot >= 0) {
      filePath = filePath.substring(0, extDot);
    }
    File modifiedFile = new File(filePath + '.' + ext);
    try {
      // With no image, nothing is written, but the path with the requested extension is still
      // returned; write or cache failures give null.
      if (bufferedImage != null) {
        AsyncImageWriter.writeAsync(bufferedImage, modifiedFile, ext);
        cacheManager.addTemporaryImage2(bufferedImage, modifiedFile.toURI().toURL());
      }
      localImage = modifiedFile;
    } catch (RuntimeException ex) {
      log.debug("Unable to write modified image to disk", ex);
      localImage = null;
    } catch (IOException ex) {
      log.debug("Unable to write modified image to disk", ex);
      localImage = null;
    }
    return localImage;
  }
}
