/*
 * Deletes characters that encode or stand for spaces in a name.
 */
package app.editor;

import java.util.regex.Pattern;

/**
 * Remove whitespace, '+' and "%20" from a name.
 */
public final class UrlNameSanitizer {

  private static final Pattern WHITESPACE = Pattern.compile("\\s");
  private static final Pattern PLUS = Pattern.compile("\\+");
  private static final Pattern PERCENT_20 = Pattern.compile("%20");

  public static String sanitize(String original) {
    // this strips all whitespace
    String cleanedUrl = WHITESPACE.matcher(original).replaceAll("");
    // Each pattern is removed outright rather than replaced, so "my pic+1%20_" becomes "mypic1_".
    cleanedUrl = PLUS.matcher(cleanedUrl).replaceAll("");
    cleanedUrl = PERCENT_20.matcher(cleanedUrl).replaceAll("");
    return cleanedUrl;
  }
}
