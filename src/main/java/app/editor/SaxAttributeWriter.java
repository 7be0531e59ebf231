package app.editor;

import com.lorvoria.date.DateUtils;

import java.util.Date;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A class that has useful functionality for writing out objects to an XML
 * stream.
 */
public final class SaxAttributeWriter {

   /**
    * These arrays are passed straight to ContentHandler.characters: one indent is four spaces, and
    * a newline is a single '\n'.
    */
   private static char[] indentChars = new char[]{' ', ' ', ' ', ' '};
   private static char[] newLineChars = new char[]{'\n'};

   /**
    * A convenience function that will end the given element on the given
    * ContentHandler.
    */
   public static void endElement(ContentHandler contentHandler, String elementName) throws SAXException {
      // The namespace URI is empty, and the local and qualified names are both elementName, so
      // elements carry no namespace.
      contentHandler.endElement("", elementName, elementName);
   }
   
   /**
    * A convenience function that will start the given element on the given ContentHandler.
    */
   public static void startElement(ContentHandler contentHandler, String elementName,
                                   AttributesImpl attributes) throws SAXException {
      // Same naming rule as endElement: an empty namespace, with elementName as both local and
      // qualified name.
      contentHandler.startElement("", elementName, elementName, attributes);
   }
   
   /**
    * A convenience function to write an element with attributes.
    */
   public static void writeElement(ContentHandler contentHandler, String elementName,
                                  AttributesImpl attributes) throws SAXException {
       // Start is followed at once by end with no characters between, giving an empty element.
       startElement(contentHandler, elementName, attributes);
       endElement(contentHandler, elementName);
   }
   
   /**
    * A convenience function to write an attribute that is an int.
    */
   public static void addIntAttribute(
      AttributesImpl attributesImpl, String attributeName,
      int attributeValue
   ) {
	   // "int" is recorded as the SAX attribute type; the value is decimal text, e.g. -42 becomes
	   // "-42".
	   addAttribute(attributesImpl, attributeName, "int", String.valueOf(attributeValue));
   }
   
   /**
    * A convenience function to write an attribute that is a string.
    */
   public static void addStringAttribute(
      AttributesImpl attributesImpl, String attributeName,
      String attributeValue
   ) {
	   addAttribute(attributesImpl, attributeName, "string", attributeValue);
   }

   /**
    * A convenience function to write an attribute that is a date.
    */
   public static void addDateAttribute(
      AttributesImpl attributesImpl, String attributeName,
      Date attributeValue
   ) {
	   // The value text comes from DateUtils.getXMLDate; the type is recorded as "date".
	   addAttribute(attributesImpl, attributeName, "date", DateUtils.getXMLDate(attributeValue));
   }
   
   /**
    * A convenience function to write an attribute of any type.
    */
   private static void addAttribute(
		    AttributesImpl attributesImpl,
      String attributeName, String attributeType, String attributeValue
   ) {
   	  // AttributesImpl appends without checking, so adding the same name twice leaves two entries.
   	  attributesImpl.addAttribute("", attributeName, attributeName, attributeType, attributeValue);
   }
   
   /**
    * Marshals a newline to the specified content handler
    */
   public static void writeNewLine(ContentHandler contentHandler) throws SAXException {
       writeChars(contentHandler, newLineChars);
   }
   
   /**
    * Marshals an indent to the specified content handler
    */
   public static void writeIndent(ContentHandler contentHandler) throws SAXException {
       writeChars(contentHandler, indentChars);
   }
   
   /**
    * Marshals a chars array to the specified content handler
    */
   private static void writeChars(ContentHandler contentHandler, char[] chars) throws SAXException {
       // The whole array is written on every call.
       contentHandler.characters(chars, 0, chars.length);
   }
}
