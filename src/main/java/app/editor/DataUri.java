/*
 * Parses data: URIs of the form type/subtype;base64,payload into their parts and decodes the
 * payload on request. fromUrl accepts only the data protocol and passes the URL's external form to
 * parse, and parse reports every failure as an empty Validated carrying an error message instead
 * of throwing.
 */
package app.editor;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataUri {
  /**
   * The type may not contain ';' or '/', and the subtype may not contain ';'. DOTALL lets the
   * payload span line breaks. A URI with parameters such as "data:text/plain;charset=x;base64,..."
   * does not match, because ";base64," must directly follow the subtype.
   */
  private static final Pattern DATA_URI_PATTERN =
    Pattern.compile("^data:([^;/]+)/([^;]+);base64,(.+)$", Pattern.DOTALL);
  private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");

  public final String subtype;
  public final String fullType;
  public final Charset charset;

  private String mediaType;
  private String base64Data;

  private DataUri(String mediaType, String subtype, String base64Data, Charset charset) {
    this.mediaType = mediaType;
    this.subtype = subtype;
    this.base64Data = base64Data;
    this.charset = charset;
    fullType = mediaType + '/' + subtype;
  }

  public final byte[] decode() {
    // The basic Base64 decoder rejects whitespace, so spaces and line breaks are removed first,
    // for example "aG k=" becomes "aGk=".
    String base64String = WHITESPACE_PATTERN.matcher(base64Data).replaceAll("");
    return java.util.Base64.getDecoder().decode(base64String);
  }

  public static Validated<DataUri> fromUrl(URL uri) {
    if ("data".equals(uri.getProtocol())) {
      return parse(uri.toExternalForm());
    } else {
      return Validated.emptyWithError("Can only handle 'data' protocol.");
    }
  }

  public final boolean equals(Object o) {
    if (!(o instanceof DataUri)) return false;
    DataUri rhs = (DataUri) o;
    return mediaType.equals(rhs.mediaType)
      && subtype.equals(rhs.subtype)
      && fullType.equals(rhs.fullType)
      && base64Data.equals(rhs.base64Data)
      && charset.equals(rhs.charset);
  }

  public static Validated<DataUri> parse(String uri) {
    if (uri == null) return Validated.emptyWithError("null url");
    Matcher matcher = DATA_URI_PATTERN.matcher(uri);
    // For example "data:image/png;base64,iVBO" gives mediaType "image", subtype "png", data "iVBO"
    // and fullType "image/png".
    if (matcher.matches() && matcher.groupCount() == 3) {
      String mimeType = matcher.group(1);
      String subtype = matcher.group(2);
      String data = matcher.group(3);
      // The pattern captures no charset, so every parsed URI gets the default charset.
      return Validated.ofValue(new DataUri(mimeType, subtype, data, Encodings.DEFAULT_CHARSET));
    } else {
      return Validated.emptyWithError("Encountered data URI that I can't handle: ".concat(uri));
    }
  }

  public final String toString() {
    // Rebuilds the URI from the parsed parts, so it equals the input whenever the input matched
    // the pattern.
    return "data:".concat(fullType).concat(";base64,").concat(base64Data);
  }
}
