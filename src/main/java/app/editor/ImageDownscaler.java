/*
 * Shrinks a local image file so it fits within a maximum width and height from configuration,
 * keeping its aspect ratio. processLocalImage reads the limits and a rename flag from the
 * mediaSettings/images item. resizeImage loads the image through the HTTP image manager and hands
 * any needed resampling to ImageResampler, whose result file is returned.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.PreProcessor;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JTextPane;

/**
 * Resize images that are larger than a given size.
 */
public final class ImageDownscaler implements PreProcessor {

  private static final Log log = LogFactory.getLog(ImageDownscaler.class);

  private ConfigItem config;
  private final HttpImageManager httpImageManager;
  private final DocumentManager documentManager;
  private final JTextPane textPane;
  private final ImageManager imageManager;
  private final CacheManager cacheManager;
  private final DocumentModifier documentModifier;

  public ImageDownscaler(ConfigItem config, HttpImageManager httpImageManager,
      DocumentModifier documentModifier,
      DocumentManager documentManager, JTextPane textPane, ImageManager imageManager,
      CacheManager cacheManager) {
    this.config = config;
    this.httpImageManager = httpImageManager;
    this.documentManager = documentManager;
    this.textPane = textPane;
    this.imageManager = imageManager;
    this.cacheManager = cacheManager;
    this.documentModifier = documentModifier;
  }

  @Override
  public final File processLocalImage(File file) {
    // Defaults of 800 by 600 apply when the settings item is missing or a value is blank or not a
    // number.
    int preferredHeight = 600;
    int preferredWidth = 800;

    ConfigItem mediaSettings;
    if ((mediaSettings = getMediaSettings()) != null) {
      preferredHeight = parseDimension(mediaSettings.getSetting("preferredHeight"), preferredHeight);
      preferredWidth = parseDimension(mediaSettings.getSetting("preferredWidth"), preferredWidth);
    }
    // Renaming stays on unless the setting is false, ignoring case; with no settings item it is
    // on.
    boolean renameOnChange = (mediaSettings = getMediaSettings()) == null
        || !"false".equalsIgnoreCase(mediaSettings.getSetting("renameResizedImages"));

    return resizeImage(file, new Dimension(preferredWidth, preferredHeight), renameOnChange);
  }

  private File resizeImage(File file, Dimension maxDimension, boolean renameOnChange) {
    File resizedFile = file;
    try {
      URL url = file.toURI().toURL();
      String ext;

      String imageName = file.getName();
      int extDot = imageName.lastIndexOf('.');
      // The extension is lower-cased, and it is null when the name has no dot or the dot is first
      // or last, as in .png or photo.
      ext = (extDot > 0 && extDot < imageName.length() - 1) ? imageName.substring(extDot + 1)
          .toLowerCase() : null;

      java.awt.Image source = httpImageManager.getImage(url);
      BufferedImage image = source == null ? null : Images.toBufferedImage(source, textPane, ext);

      if (image == null) {
        log.debug("Unable to constrain large image, could not load image from cache");
      } else {
        int actualWidth = image.getWidth();
        int actualHeight = image.getHeight();

        double widthScale = 1;
        // One factor, the smaller of the width and height ratios, scales both sides so the aspect
        // ratio is kept: 1600x900 within 800x600 gives 0.5 and 800x450.
        if (actualWidth > maxDimension.width) {
          widthScale = (double) maxDimension.width / actualWidth;
        }
        if (actualHeight > maxDimension.height) {
          widthScale = Math.min(widthScale, (double) maxDimension.height / actualHeight);
        }

        // Images already within the limits are left alone and the original file is returned; the
        // casts truncate, so sizes round down.
        if (widthScale < 1) {
          ImageResampler resampler = new ImageResampler(textPane, documentModifier,
              documentManager, imageManager, cacheManager);
          resizedFile = resampler.resample(url.toString(), image, (int) (actualWidth * widthScale),
              (int) (actualHeight * widthScale), renameOnChange);
        }
      }
    } catch (MalformedURLException e) {
      log.debug("Unable to reduce image size", e);
    }
    return resizedFile;
  }

  /**
   * Returns null when either the mediaSettings item or its images child is missing.
   */
  private ConfigItem getMediaSettings() {
    ConfigItem mediaSettings;
    if ((mediaSettings = config.getFirstChildItem("mediaSettings")) == null) {
      return null;
    }
    return mediaSettings.getFirstChildItem("images");
  }

  private static int parseDimension(String settingVal, int defaultVal) {
    // Blank or unparseable values fall back to the default; a parse failure is only logged.
    if (settingVal != null && !settingVal.trim().isEmpty()) {
      try {
        return Integer.parseInt(settingVal);
      } catch (NumberFormatException e) {
        log.debug("Could not parse preferred dimension in configuration file, using default");
      }
    }
    return defaultVal;
  }
}
