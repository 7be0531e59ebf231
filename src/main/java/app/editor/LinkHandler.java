/*
 * Loads stylesheets named by link tags whose media is absent, screen or all. A stylesheet rel is
 * imported at once; any other rel with a title is registered with the loader under that title. The
 * href is resolved against the base URL given at construction, and the tag then gets the inherited
 * simple-tag handling whether or not a sheet was loaded.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

/**
 * Handles javax.swing.text.html.HTML.Tag.LINK objects.
 * Link handler supports linked stylesheets.
 */
public class LinkHandler extends BaseTagHandler {
  private static final Log log = LogFactory.getLog(LinkHandler.class);
  private final LinkedStyleSheetLoader styleSheetLoader;
  private final URL baseUrl;

  /**
   * Creates an instance with the StyleSheetLoader to handle incoming stylesheets.
   * @param baseUrl the URL that relative links are resolved against, may be null.
   * @param styleSheetLoader the object that handles stylesheets.
   */
  public LinkHandler(URL baseUrl, LinkedStyleSheetLoader styleSheetLoader) {
    this.baseUrl = baseUrl;
    this.styleSheetLoader = styleSheetLoader;
  }

  @Override
  public final void handleSimpleTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    String rel = getAttributeValue(a, HTML.Attribute.REL);
    HTML.Attribute mediaKey = HTML.getAttributeKey("media");
    String media = getAttributeValue(a, mediaKey);
    // Media is compared whole, so media print or a list such as screen, print loads nothing.
    boolean isAccepted = media == null || "screen".equalsIgnoreCase(media) || "all".equalsIgnoreCase(media);
    if (isAccepted) {
      if (rel != null && "stylesheet".equalsIgnoreCase(rel)) {
        styleSheetLoader.importSheet(resolveHref(a));
      } else {
        String title = getAttributeValue(a, HTML.Attribute.TITLE);
        if (title != null) {
          styleSheetLoader.registerSheet(title, resolveHref(a));
        }
      }
    }
    super.handleSimpleTag(out, t, a);
  }

  private URL resolveHref(MutableAttributeSet attributes) {
    String href = getAttributeValue(attributes, HTML.Attribute.HREF);
    try {
      if (this.baseUrl != null) {
        // With no base URL the href has to be absolute for the URL to parse.
        href = UrlEncoder.resolveRelative(this.baseUrl.toString(), href);
      }
      return new URL(href);
    } catch (MalformedURLException e) {
      log.error("Invalid URL to linked stylesheet: " + href);
      // A null result is ignored by importSheet but stored as is by registerSheet.
      return null;
    }
  }

  private static String getAttributeValue(MutableAttributeSet attributes, HTML.Attribute key) {
    return (String)attributes.getAttribute(key);
  }
}
