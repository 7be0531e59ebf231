package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encapsulates parsing of XML.
 */
public final class XmlParser {

   /**
    * Parses an XML document into a W3C DOM, using the encoding named in its prolog.
    */
   public static Document parseXml(String xmlString) {
      // With no usable prolog encoding, this is the default charset.
      final Charset hintedCharset = XmlEncodingDetector.detectXmlEncoding(xmlString);
      return parseXmlWithCharset(xmlString, hintedCharset);
   }

   /**
    * Use this variant when you <b>KNOW</b> the charset for <i>sure</i> and want to avoid guessing.
    */
   public static Document parseXmlWithCharset(String xmlString, Charset charset) {
      final HtmlParser parser = newXmlParser();

      // A null charset leaves the parser's own setting.
      if (charset != null) {
         parser.setCharset(charset);
      }

      return parser.parse(new StringReader(xmlString), null, xmlString.length(), new HashMap<String, String>());
   }

   public static HtmlParser newXmlParser() {
      // Each call builds a new parser. applySettings comes last, after both XML flags are set.
      final HtmlParser htmlParser = new HtmlParser((ConfigSettings) null);
      htmlParser.setXmlMode(true);
      htmlParser.setXmlWhitespace(true);
      htmlParser.applySettings();

      return htmlParser;
   }

   public static Validated<Element> parseRootElement(final String xhtml) {
      // A document without a root element becomes an "Invalid XML" error.
      return Validated.of(Maybe.ofNullable(parseXml(xhtml).getDocumentElement()))
              .addError("Invalid XML");
   }
}
