/*
 * Enables image actions only when the selected image can really be loaded. A request to enable
 * resolves the image's src against the bean's base URL and fetches it asynchronously, and the
 * filter turns on only if the fetch returns an image without error. Requests to disable, and
 * instances built without a bean, go straight to the parent.
 */
package com.lorvoria.editlive.plugins.imageEditor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.model.ImageManager;

import app.editor.UrlEncoder;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class ImageLoadFilter extends GenericEnabledFilter {
  private ImageManager imageManager;

  private ELJBean bean;

  /**
   * Has no bean, so setEnabled passes every value straight through.
   */
  ImageLoadFilter() {
    super(-1, -1, false);
  }

  public ImageLoadFilter(ELJBean bean) {
    super(TextEvent.IS_IMAGE_UPDATE, TextEvent.NOT_IMAGE_UPDATE, true);
    this.bean = bean;
    this.imageManager = bean.getImageManager();
  }

  @Override
  public final void setEnabled(boolean value) {
    if (value && this.bean != null) {
      Element imageElement = imageManager.getImageElement();
      // If no image element is selected, there is no image to load, so the filter is disabled.
      boolean mathml = imageElement != null && imageElement.getAttributes().isDefined("mathml");
      // MathML elements and the absence of a selected element disable the filter at once, without
      // any load.
      if (mathml || imageElement == null) {
        // mathml images, and a missing image element, are never enabled
        super.setEnabled(false);
      } else {
        // check whether we can load the image
        String src = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);
        URL url = UrlEncoder.resolveUrl(getBaseUrl(), src);
        bean.getHttpFactory().getImageManager().getImageAsync(url, new ImageCallback() {
          @Override
          public final void imageLoaded(Image image, boolean error) {
            boolean ok = !error && image != null;
            superSetEnabled(ok);
          }
        });
      }
    } else {
      super.setEnabled(value);
    }
  }

  /**
   * A malformed base URL surfaces from setEnabled as an unchecked RuntimeException.
   */
  private URL getBaseUrl() {
    try {
      return new URL(this.bean.getBaseURL());
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Calls the parent directly; calling setEnabled(true) from the load callback would re-enter the
   * override and start another load.
   */
  private void superSetEnabled(boolean value) {
    super.setEnabled(value);
  }
}
