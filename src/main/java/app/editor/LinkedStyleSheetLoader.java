package app.editor;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.StyleSheet;

/**
 * Wraps the process of adding linked stylesheets to a StyleSheet. An alternate stylesheet
 * is only imported once its key has been selected.
 */
public final class LinkedStyleSheetLoader {
  /**
   * Sheets by title wait until their key is selected; registering and selecting may happen in
   * either order.
   */
  private final StyleSheet styleSheet;
  /**
   * Starts with capacity 0 and grows only when sheets are registered.
   */
  private final Map<String, URL> linkedSheets = new HashMap<String, URL>(0);
  private String currentKey;

  public LinkedStyleSheetLoader(StyleSheet styleSheet) {
    this.styleSheet = styleSheet;
  }

  /**
   * Imports a stylesheet.
   *
   * @param url the URL of the style sheet.
   */
  public final void importSheet(URL url) {
    if (url != null) {
      // A null URL is skipped, so registering null under the current key imports nothing.
      this.styleSheet.importStyleSheet(url);
    }
  }

  /**
   * Selects a key to identify the alternate stylesheet. If the key exists, its stylesheet URL will be imported.
   * @param key the name of the alternate stylesheet.
   */
  public final void selectKey(String key) {
    // Selecting a new key does not unload a sheet already imported under an earlier key.
    this.currentKey = key;
    // A key selected before its sheet is registered imports nothing yet. registerSheet imports it
    // once it arrives.
    if (this.linkedSheets.containsKey(this.currentKey)) {
      this.importSheet(this.linkedSheets.get(this.currentKey));
    }
  }

  /**
   * Registers a URL to a key. If the key is the current key, the URL will be imported.
   * @param key the name of the alternate stylesheet.
   * @param url the URL.
   */
  public final void registerSheet(String key, URL url) {
    this.linkedSheets.put(key, url);
    // A null key throws here; registering the same key again replaces the URL and, if current,
    // imports again.
    if (key.equals(this.currentKey)) {
      this.importSheet(url);
    }
  }
}
