package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Works on URL text by string rules rather than through java.net.URI resolution. All members are
 * static.
 */
public final class UrlEncoder {
   
    private static final Log log = LogFactory.getLog(UrlEncoder.class);
    
    /**
     * The set of ascii characters, ie only chars from 128 up are percent encoded
     * when this set is used.
     */
    private static final BitSet ascii;

   /**
    * These are the only characters in the ascii range (0-127) that do not get
    * percent encoded. Note that the % character is not included as this MUST get percent encoded.
    */
   private static BitSet unreservedChars = new BitSet(256);

   /**
    * A list of protocols that identifies a URL as file like.
    */
   private static final List<String> fileLikeProtocols;

   static {
      for (int i = 'a'; i <= 'z'; i++) {
         unreservedChars.set(i);
      }
      for (int i = 'A'; i <= 'Z'; i++) {
         unreservedChars.set(i);
      }
      for (int i = '0'; i <= '9'; i++) {
         unreservedChars.set(i);
      }
      unreservedChars.set('-');
      unreservedChars.set('_');
      unreservedChars.set('.');
      unreservedChars.set('*');
      unreservedChars.set('~');
      unreservedChars.set('!');
      unreservedChars.set('(');
      unreservedChars.set(')');
      unreservedChars.set(':');
      // ':' and '/' stay unencoded so scheme separators and path slashes survive. BitSet.get is
      // false past the set bits, so every char from 128 up is encoded.
      unreservedChars.set('/');

      ascii = new BitSet();
        // Bits 0 to 127 are set, so only chars from 128 up fall outside and get encoded.
        ascii.set(0, 128);

      // contains is case-sensitive, so "FILE" is not file-like.
      fileLikeProtocols = Arrays.asList("file", "jar", "bundleresource", "bundleentry");
   }
    
   private UrlEncoder() {
   }
    
    /**
     * Resolves a relative URL
     */
    public static URL resolveUrl(URL baseUrl, String relativeString) {
        final String baseUrlString;
        // With no base, relativeString must already be absolute. An unparsable result is logged at
        // debug and returned as null.
        if (baseUrl == null) {
            baseUrlString = relativeString;
        } else {
            baseUrlString = resolveRelative(baseUrl.toExternalForm(), relativeString);
        }
        try {
            return new URL(baseUrlString);
        } catch (MalformedURLException e) {
            log.debug("Failed to create URL from string: " + relativeString + " on base: " + baseUrl, e);
            return null;
        }
    }

    /**
     * The directory of a page: the URL with its last path segment, query and fragment dropped.
     */
    public static URL parentUrl(URL pageUrl) {
        try {
            return new URL(pageUrl, ".");
        } catch (MalformedURLException e) {
            log.debug("Failed to find the directory of " + pageUrl, e);
            // On failure the page URL itself comes back, never null.
            return pageUrl;
        }
    }

    public static Validated<URL> resolveUrlOrError(URL baseUrl, String relativeString) {
        // Unlike resolveUrl, a null base gives an error value here instead of parsing
        // relativeString alone.
        if (baseUrl == null) {
            return Validated.emptyWithError("null URL");
        } else {
            // Maybe.ofNullable turns a null from resolveRelative, which comes from a null
            // relativeString, into an empty value before parsing.
            return Validated.of(Maybe.ofNullable(resolveRelative(baseUrl.toExternalForm(), relativeString)))
                    .flatMap(UrlUtils.parseUrlFunction);
        }
    }

   /**
    * Joins a reference to a base by string rules. A leading '/' keeps only scheme and authority,
    * "../" climbs one segment each, and other text replaces the last segment when it holds a dot.
    */
   public static String resolveRelative(String baseUrlString, String relativeString) {
        // If we are passed in a url that already starts with a protocol, assume
        // it is the absolute url and return it.
        if (baseUrlString == null) {
            return relativeString;
        } else if (relativeString == null) {
            return null;
        } else if (relativeString.isEmpty()) {
            return baseUrlString;
        } else if (hasScheme(relativeString)
             || "http:".equalsIgnoreCase(baseUrlString)) {
            return relativeString;
        }
        if (!baseUrlString.endsWith("/") && baseUrlString.contains("/")) {
            int lastDot = baseUrlString.indexOf('.', baseUrlString.lastIndexOf('/'));
            if (lastDot < 0) {
                baseUrlString = baseUrlString + '/';
            }
        }
        // startChar is taken before trim, so leading whitespace sends the string to the default
        // branch.
        char startChar = relativeString.charAt(0);
        // file: references are returned as they are, whatever the base, in any letter case.
        if (relativeString.toLowerCase().startsWith("file:")) {
            return relativeString;
        }

        relativeString = relativeString.trim();
        URL baseUrl;
        try {
            // The base must parse as a URL; on failure this returns "", not null. The query is cut
            // from the first '?' after index 0.
            baseUrl = new URL(baseUrlString);
            baseUrlString = baseUrl.toString();
            if (baseUrlString.indexOf('?') > 0) {
                baseUrlString = baseUrlString.substring(0, baseUrlString.indexOf('?'));
            }

            // Always need a trailing / after the hostnames
            if ("".equalsIgnoreCase(baseUrl.getPath())) {
                baseUrlString += "/";
            }
        } catch (Exception e) {
            log.error("Exception caught in URLUtils: ", e);
            return "";
        }

        switch (startChar) {
            case '.':
                if (baseUrlString.lastIndexOf('.') > baseUrlString.lastIndexOf('/')) {
                    baseUrlString = baseUrlString.substring(0, baseUrlString.lastIndexOf('/'));
                }

                if (baseUrlString.charAt(baseUrlString.length() - 1) == '/') {
                    baseUrlString = baseUrlString.substring(0, baseUrlString.length() - 1);
                }

                // Each "../" removes one segment. Reaching the "//" after the scheme gives "", so
                // a path never climbs above the host.
                while (relativeString.startsWith("../")) {
                    if (baseUrlString.charAt(baseUrlString.lastIndexOf('/') - 1) == '/') {
                        return "";
                    } else {
                        baseUrlString = baseUrlString.substring(0, baseUrlString.lastIndexOf('/'));
                    }
                    relativeString = relativeString.substring(relativeString.indexOf('/') + 1);
                }

                // Only one "./" is stripped, after any run of "../".
                if (relativeString.startsWith("./")) {
                    relativeString = relativeString.substring(relativeString.indexOf('/') + 1);
                }
                baseUrlString += '/' + relativeString;
                break;
            case '/':
                if (relativeString.startsWith("//")) {
                    return baseUrl.getProtocol() + ":" + relativeString;
                }
                if (baseUrl.getAuthority() == null) {
                    return baseUrl.getProtocol() + "://" + relativeString;
                }
                return baseUrl.getProtocol() + "://" + baseUrl.getAuthority() + relativeString;
            default:
                if ((baseUrlString.lastIndexOf('.')) < baseUrlString.lastIndexOf('/')) {
                    return baseUrlString + relativeString;
                }
                return baseUrlString.substring(0, baseUrlString.lastIndexOf('/') + 1) + relativeString;
        }
        return baseUrlString;
    }

    /**
     * A scheme needs a ':' with at least one character before it and no '/', '?' or '#' ahead of
     * it. "c:/x" counts; "a/b:c", ":x" and text without a colon don't.
     */
    private static boolean hasScheme(String s) {
        int colon = s.indexOf(':');
        for (int i = 0; i < colon; i++) {
            char c = s.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                return false;
            }
        }
        return colon > 0;
    }
    
    /**
     * Encodes a string into any non-URI safe characters (eg. spaces) as per the rules of HTML.
     */
    public static String encodeString(String str, Charset charset) {
        // Everything outside unreservedChars, including space and '%', is encoded in the given
        // charset; the scheme and host are left as they are.
        return percentEncode(str, unreservedChars, charset);
    }
    
    /**
    * Percent encodes a string into any non-ascii characters as per the rules of HTML.
    *
    * A relative URL should be * allowed to contain all sorts of international characters which are as yet
    * not compatible with the HTML specification, eg. * references to files with the name blåbærgrød.gif
    */
    public static String encodeNonAscii(String str) {
        return percentEncode(str, ascii, Encodings.DEFAULT_CHARSET);
    }
    
    /**
     * Leaves everything up to the end of the host untouched and percent encodes the rest.
     */
    private static String percentEncode(final String str, final BitSet charRanges, final Charset charset) {
       int schemeEndIndex = UrlUtils.parseUrl(str).value().mapOr(new Mapper<URL, Integer>() {
          @Override
          public Integer apply(URL url) {
             final String host = url.getHost();
             return str.indexOf(host) + host.length();
          }
       }, 0);

       final String percentEncodedPart = percentEncodeChars(str.substring(schemeEndIndex), charRanges, charset);
       return str.substring(0, schemeEndIndex) + percentEncodedPart;
    }
    
    /**
    * Traverse the path string and percent encode any characters that are outside the given ranges.
    * Returns a string that is safe to be included in an href attribute.
    */
    private static String percentEncodeChars(String pathString, BitSet ranges, Charset charset) {
      ArgumentCheck.requireNonNull(pathString);
      ArgumentCheck.requireNonNull(charset);
      ArgumentCheck.requireNonNull(ranges);

      final StringBuilder pathBuilder = new StringBuilder(pathString.length());
      // One buffer is reused and reset after every encoded character.
      ByteArrayOutputStream out = new ByteArrayOutputStream(10);
      OutputStreamWriter writer = new OutputStreamWriter(out, charset);
      boolean encoded = false;

      boolean previousCharWasAscii = false;
      for (int i = 0; i < pathString.length(); i++) {
        char c = pathString.charAt(i);

        if (ranges.get(c)) {
            // Characters in the allowed ranges are copied as they are.
            pathBuilder.append(c);
            previousCharWasAscii = true;
            continue;
        }

        try {
            // Convert the character into the byte array that represents the character.
            if (previousCharWasAscii) {
                // Start a fresh writer after a run of copied characters.
                writer = new OutputStreamWriter(out, charset);
                previousCharWasAscii = false;
            }
            writer.write(c);
            // The low surrogate is written with its high one so the charset sees the whole code
            // point. In UTF-8, U+1F600 gives %F0%9F%98%80.
            if (c >= 0xd800 && c <= 0xdbff && i+1 < pathString.length()) { // surrogate pair: write the low half too
              char low = pathString.charAt(i + 1);
              if (low >= 0xdc00 && low <= 0xdfff) {
                writer.write(low);
                ++i;
              }
            }
            // flush moves the encoder's bytes into out before they are read below.
            writer.flush();
        } catch (IOException e) {
            // On IOException the character is dropped from the output and does not count towards
            // encoded.
            out.reset();
            continue;
        }

        // Each byte becomes '%' and two hex digits. Masking with 0x0F keeps a negative byte's sign
        // bits out of the digits, so 'é' in UTF-8 gives %C3%A9.
        for (byte b : out.toByteArray()) {
            pathBuilder.append('%');

            // the high 4 bits as a hex digit
            char ch = Character.forDigit((b >> 4) & 0x0F, 16);

            // convert alphabetic to UPPERCASE if needed
            if (Character.isLetter(ch)){
                // forDigit returns 'a' to 'f'; subtracting 32 makes them 'A' to 'F'. Digits are
                // not letters and stay as they are.
                ch -= 32;
            }
            pathBuilder.append(ch);

            ch = Character.forDigit(b & 0x0F, 16);
            // convert alphabetic to UPPERCASE if needed
            if (Character.isLetter(ch)){
                    ch -= 32;
            }
            pathBuilder.append(ch);
        }

        // Cleared so the next character's bytes start from an empty buffer.
        out.reset();
        encoded = true;
      }
        
      // With nothing encoded, the same pathString instance is returned.
      return encoded ? pathBuilder.toString() : pathString;
   }
    
    /**
     * Parses an HTML Form "MIME" style data stream.
     */
    public static String decodeForm(String s, Charset charset) {
        // '+' becomes a space, as in form data.
        return decode(s, charset, true);
    }
    
   /**
    * Decodes a percent encoded string using the given charset, also handling
    * %uXXXX escapes. Returns the same string back if it wasn't altered.
    */
   public static String decode(String s, Charset charset, boolean translatePlusToSpace) {
      ArgumentCheck.requireNonNull(charset);
      ArgumentCheck.requireNonNull(s);

      // Without translation, '+' is kept but still marks the string as altered, so a new equal
      // string is returned.
      int plusChar = translatePlusToSpace ? ' ' : '+';

      final int length = s.length();
      StringBuilder result = new StringBuilder(length/2);
      byte[] bytes = null;
      boolean altered = false;
      int i = 0;
      while (i < length) {
          // Each char is one UTF-16 unit, and any unit other than '+' and '%' is copied through.
          int c = s.charAt(i);
          switch (c) {
          case '+':
              result.append((char)plusChar);
              i++;
              altered = true;
              break;
          case '%':
              // %uXXXX escape
              if (s.charAt(i+1) == 'u') {
                // "%u" takes the next four characters as one hex UTF-16 unit, so "%u00e9" gives
                // 'é'. The skip of 6 covers "%u" and the four digits.
                String substring = s.substring(i + 2, i + 6);
                char unicodeChar = (char) Integer.parseInt(substring, 16);
                i += 6;
                result.append(unicodeChar);
              } else {
                try {
                    if (bytes == null) {
                        // length / 3 is the most %XX triplets the string can hold, e.g. 9 chars
                        // give 3 bytes. The array is allocated once and reused for each run.
                        bytes = new byte[length / 3];
                    }
                    int pos = 0;
                    // Consecutive %XX triplets are gathered into one byte run so that multi-byte
                    // sequences decode together: "%C3%A9" in UTF-8 gives "é". A "%u" ends the run.
                    while (((i+2) < length) &&
                           (c=='%') && s.charAt(i + 1) != 'u') {
                        bytes[pos++] = (byte)Integer.parseInt(s.substring(i+1,i+3),16);
                        i+= 3;
                        if (i < length)
                            c = s.charAt(i);
                    }
                    // A '%' with fewer than two characters after it, as in "ab%4", is rejected.
                    if ((i < length) && (c=='%') && s.charAt(i + 1) != 'u') {
                        throw new IllegalArgumentException(
                         "URLDecoder: Incomplete trailing escape (%) pattern");
                    }
                    result.append(new String(bytes, 0, pos, charset));
                } catch (NumberFormatException e) {
                    // The position is that of the failing triplet's '%', e.g. 2 for "ab%zz".
                    throw new IllegalArgumentException(
                     "URLDecoder: Illegal hex characters at position " + i +
                     " in escape (%) pattern - " + e.getMessage());
                }
              }
            altered = true;
            break;
          default:
            result.append((char)c);
            i++;
            break;
          }
        }
        // An unaltered string is returned as the same instance.
        return altered ? result.toString() : s;
   }

   /**
    * If there is a query or ? in the string, remove it.
    */
   public static String stripQuery(String in) {
      // Everything from the first '?' goes, including any fragment after it: "a.html?x=1#top"
      // gives "a.html".
      if (in.indexOf('?') >= 0) {
         return in.substring(0, in.indexOf('?'));
      }
      return in;
   }

   /**
    * Returns true if the URLs protocol is file-like.
    */
   public static boolean isFileLikeProtocol(String protocol) {
     // Matching is case-sensitive.
     return fileLikeProtocols.contains(protocol);
   }

   public static final Mapper<URL, String> urlToString = new Mapper<URL, String>() {
      @Override
      public String apply(URL url) {
          // A null URL throws NullPointerException here, unlike toExternalString.
          return url.toExternalForm();
      }
   };

   public static String toExternalString(URL url) {
      if (url == null) {
         return null;
      } else {
         return url.toExternalForm();
      }
   }

   public static final Mapper<String, Validated<URI>> stringToUri = new Mapper<String, Validated<URI>>() {
      @Override
      public Validated<URI> apply(String s) {
          return UriUtils.toUri(s);
      }
   };

    /**
     * A port of -1 is passed on as -1, so a URL with no explicit port still has none.
     */
    public static URL stripUrlQuery(URL url) throws MalformedURLException {
        // Only protocol, host, port and the file part before '?' are kept; user info and any "#"
        // reference are not carried over.
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), stripQuery(url.getFile()));
    }
    
}
