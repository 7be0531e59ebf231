package app.editor;

import java.util.Arrays;
import java.util.List;

/**
 *  An extension validator that accepts web page files.
 */
public final class WebPageExtensionValidator extends BaseValidator {
  public WebPageExtensionValidator() {
    super(ResourceStrings.getString(332));
  }
  /**
   *
   * @param extension accepted values are "html", "htm", "asp" "jsp" and "php".
   * @return true if the extension is an html file extension
   */
  @Override
  protected final boolean acceptExtension(final String extension) {
    // Matching ignores case, so "HTML" is accepted; null is rejected.
    return extension != null ? extensions.contains(extension.toLowerCase()) : false;
  }

  private static final List<String> extensions = Arrays.asList("html", "htm", "php", "asp", "jsp");
}
