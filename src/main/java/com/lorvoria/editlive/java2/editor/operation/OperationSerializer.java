/*
 * Writes a collection of operations as one XML string. The output is a trackchanges root element
 * with a version attribute, holding the element that each operation writes for itself, and each
 * element is followed by a new line. A single SAX transformer factory is created on first use and
 * shared by all later calls. Both static methods that touch the factory are synchronized on the
 * class, so it is created only once. The leading XML declaration is removed from the result.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.SaxAttributeWriter;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Collection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Creates an XML serialization of operations.
 */
public final class OperationSerializer {
    private static final Log log = LogFactory.getLog(OperationSerializer.class);
    /**
     * This field is null until initTransformerFactory first runs, and is then reused for every
     * handler.
     */
    private static SAXTransformerFactory transformerFactory = null;

    private OperationSerializer() {
    }

    private synchronized static void initTransformerFactory() throws TransformerFactoryConfigurationError {
        if (transformerFactory == null) {
            log.debug("About to create SAXTransformerFactory.");
            String tranFact = "javax.xml.transform.TransformerFactory";
            // The specific factory class is tried only when no factory is named by this system
            // property. If one is named, the JAXP lookup below is used instead.
            if (System.getProperty(tranFact) == null) {
                String defaultProp = "com.sun.org.apache.xalan.internal.xsltc.dom.XSLTCDTMManager";
                if (System.getProperty(defaultProp) == null) {
                    System.setProperty(defaultProp, "com.sun.org.apache.xalan.internal.xsltc.dom.XSLTCDTMManager");
                }
                defaultProp = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";
                // Any failure to load or instantiate the class is logged at debug level and leaves
                // the field null, so the JAXP fallback takes over.
                try {
                    Class<?> tFactory = Class.forName(defaultProp);
                    transformerFactory = (SAXTransformerFactory) tFactory.newInstance();
                } catch (Exception e) {
                    log.debug("Failed to load SAXTransformerFactory for Java 1.5 directly. Falling back to JAXP.", e);
                }
            }
            if (transformerFactory == null) {
                log.debug("Failed to automatically detect SAX Transformer implementation to use. Falling back to JAXP.");
                // The cast requires the factory that JAXP picks to be a SAXTransformerFactory.
                transformerFactory = (SAXTransformerFactory) TransformerFactory.newInstance();
            }
            log.debug("Created SAXTransformerFactory.");
        }
    }

    /**
     * Converts the Operations into a single String of XML.
     *
     * @param encoding the encoding of the xml or null if we should use the XML
     * doc's default encoding
     * @param operations to serialize
     */
    public static String toXmlString(Charset encoding, Collection<? extends Operation> operations)
            throws TransformerFactoryConfigurationError, TransformerConfigurationException, SAXException {
        StringWriter result = new StringWriter();
        TransformerHandler handler = createHandler(result, encoding);
        handler.startDocument();
        AttributesImpl changes = new AttributesImpl();
        SaxAttributeWriter.addStringAttribute(changes, OperationManager.XML_VERSION_ATTRIBUTE, OperationManager.XML_VERSION_ATTRIBUTE_VALUE);
        handler.startElement(OperationManager.TRACK_CHANGES_NAMESPACE, OperationManager.TRACK_CHANGES_ELEMENT_NAME, OperationManager.TRACK_CHANGES_ELEMENT_NAME, changes);
        SaxAttributeWriter.writeNewLine(handler);
        // Every operation must also be a Change, or the cast throws ClassCastException.
        for (Operation operation : operations) {
            ((Change) operation).writeTo(handler);
            SaxAttributeWriter.writeNewLine(handler);
        }

        handler.endElement(OperationManager.TRACK_CHANGES_NAMESPACE, OperationManager.TRACK_CHANGES_ELEMENT_NAME, OperationManager.TRACK_CHANGES_ELEMENT_NAME);
        handler.endDocument();

        // strip the initial XML declaration
        String resultXml = result.toString();
        if (resultXml.startsWith("<?xml")) {
            // Keeps everything after the first "?>". For output starting <?xml
            // version="1.0"?><trackchanges version="1.0">, the result begins at <trackchanges.
            resultXml = resultXml.substring(resultXml.indexOf("?>") + 2);
        }
        return resultXml;
    }

    /**
     * Each call returns a new handler that writes into the given StringWriter. A null encoding
     * leaves the transformer's default output encoding.
     */
    private synchronized static TransformerHandler createHandler(StringWriter result, Charset encoding)
        throws TransformerFactoryConfigurationError, TransformerConfigurationException {

        // This must run first, because the factory field starts out null.
        initTransformerFactory();
        TransformerHandler handler = transformerFactory.newTransformerHandler();
        if (encoding != null) {
            Transformer transformer = handler.getTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding.toString());
        }
        handler.setResult(new StreamResult(result));

        return handler;
    }
}
