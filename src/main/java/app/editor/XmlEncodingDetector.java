package app.editor;

import java.nio.charset.Charset;

public final class XmlEncodingDetector {

   /**
    * Finds and returns an encoding from the XML prolog. If no supported encoding
    * can be found the default charset will be returned.
    */
   public static Charset detectXmlEncoding(String xmlString) {
      // Minimal parsing to detect encoding
      Maybe<Charset> charset;
      // "<?xml" must be at index 0; leading whitespace or other characters give the default
      // charset.
      if (xmlString == null || !xmlString.startsWith("<?xml")) {
         charset = Maybe.empty();
      } else if (xmlString.indexOf("?>") < 0) {
         // A string that starts with "<?xml" but has no "?>" gives the default charset.
         charset = Maybe.empty();
      } else {
         final String xmlProlog = xmlString.substring(0, xmlString.indexOf("?>"));
         if (xmlProlog.contains("encoding")) {
            String encoding = xmlProlog.substring(xmlProlog.indexOf("encoding"));
            // The first quote style present after "encoding" decides. encoding="UTF-8" gives
            // "UTF-8".
            if (encoding.indexOf('\'') >= 0) {
               encoding = encoding.substring(encoding.indexOf('\'') + 1);
               encoding = encoding.substring(0, encoding.indexOf('\''));
            } else if (encoding.indexOf('\"') >= 0) {
               encoding = encoding.substring(encoding.indexOf('\"') + 1);
               encoding = encoding.substring(0, encoding.indexOf('\"'));
            }
            // An unquoted value keeps text such as "encoding=", and Charset.isSupported throws
            // IllegalCharsetNameException for such names.
            if (Charset.isSupported(encoding)) {
               charset = Maybe.some(Charset.forName(encoding));
            } else {
               charset = Maybe.empty();
            }
         } else {
            charset = Maybe.empty();
         }
      }

      return charset.orValue(Encodings.DEFAULT_CHARSET);
   }
}
