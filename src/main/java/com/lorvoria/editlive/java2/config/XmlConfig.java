package com.lorvoria.editlive.java2.config;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gives access to the settings of an XML configuration document.
 *
 * The user can do an XPath like query to access the settings.
 *
 * One of its main purposes is to simplify the XML parsing process through
 * a unified API.
 */
public class XmlConfig {

  /**
   * Shared by every instance; used only to report TextEvent constants that cannot be resolved.
   */
  private static final Log log = LogFactory.getLog(XmlConfig.class);
  /**
   * XML root element.
   */
  private final Element root;

  /**
   * Rejects a document with no root element, so every path lookup can start from a non-null root.
   */
  public XmlConfig(final Document doc) throws IllegalArgumentException {
    root = doc.getDocumentElement();
    if (root == null) {
      throw new IllegalArgumentException("Invalid xml configuration file.");
    }
  }

  /**
   * Return a specific attribute in the xml configuration file.
   *
   * The format of the 'path' parameter is something like "html.body.background".
   *
   * @param path The xpath like expression of the attribute value that will be returned.
   * @return The attribute's value returned as a string, an empty string ("")
   *         if there is no match for the 'path' expression.
   */
  public final String getAttribute(String path) {
    // Walks one element per path token except the last, which names an attribute on the node
    // reached. For "html.body.background", "html" and "body" select nodes and "background" is the
    // attribute.
    Node curNode = root;
    StringTokenizer pathTokens = new StringTokenizer(path, ".");
    boolean found = false;
    // default value.
    String retVal = "";

    // Stops early if the current node has no children; then found stays false for that level and
    // the empty default is returned.
    while (curNode.hasChildNodes() && pathTokens.countTokens() > 1) {
      String nodeName = pathTokens.nextToken();
      NodeList children = curNode.getChildNodes();
      // Only the first child whose name matches, ignoring case, is followed; later siblings with
      // the same name are never reached.
      for (int i = 0, len = children.getLength(); i < len; ++i) {
        curNode = children.item(i);
        // if the requested node is found break out of the loop
        if (curNode.getNodeName().equalsIgnoreCase(nodeName)) {
          found = true;
          break;
        }
        // if it isn't found break out of the method.
        if (i + 1 == len) {
          // No child matched this token, so the whole lookup fails with the empty default.
          return retVal;
        }
      }
    }

    // get the attribute from the current node.
    if (pathTokens.countTokens() == 1 && found) {
      // look at node attributes to find a match.
      NamedNodeMap nodeAttributes = curNode.getAttributes();
      // getAttributes is null for non-element nodes, such as text.
      if (nodeAttributes != null) {
        String nodeName = pathTokens.nextToken();
        for (int i = 0, len = nodeAttributes.getLength(); i < len; ++i) {
          Node curAttr = nodeAttributes.item(i);
          if (curAttr.getNodeName().equalsIgnoreCase(nodeName)) {
            retVal = curAttr.getNodeValue();
            break;
          }
        }
      }
    }

    return retVal;
  }

  /**
   * Returns one attribute map per element child of the node at path, or an immutable empty list
   * when the path does not resolve.
   */
  public final List<Map<String, String>> getElementMaps(String path) {
    Node node = findNode(path);
    if (node == null) {
      return Collections.emptyList();
    }
    return parseElements(node);
  }

  /**
   * Unlike getAttribute, every token names a node. Returns null when any token fails to match or
   * the walk ends before the last token.
   */
  private Node findNode(final String path) {
    Node curNode = root;
    StringTokenizer pathTokens = new StringTokenizer(path, ".");
    boolean found = false;

    while (curNode.hasChildNodes() && pathTokens.countTokens() > 0) {
      String nodeName = pathTokens.nextToken();
      NodeList children = curNode.getChildNodes();
      for (int i = 0, len = children.getLength(); i < len; ++i) {
        curNode = children.item(i);
        // if the requested node is found break out of the loop
        if (curNode.getNodeName().equalsIgnoreCase(nodeName)) {
          // countTokens is read after nextToken, so this is true on the last or next-to-last
          // token; a node matching with one token left is still marked found before the walk goes
          // on.
          if (pathTokens.countTokens() <= 1) {
            found = true;
          }
          break;
        }
        // if it isn't found break out of the method.
        if (i + 1 == len) {
          return null;
        }
      }
    }

    if (found) {
      return curNode;
    }
    return null;
  }

  /**
   * Finds the element maps for all of the children of elements with a certain
   * name.
   * @param path The path in the config to get to the element
   * @param elementName
   *          The name attribute of the element whose children you want to find.
   * @return all the children of the first child node with a name equal to the
   *         provided element name
   */
  public final List<Map<String, String>> getElementMapsByName(String path, String elementName) {
    // Each token may match either an element's tag name or its name attribute. At the final token
    // the element must also have a name attribute equal to elementName, ignoring case.
    Node curNode = root;
    StringTokenizer pathTokens = new StringTokenizer(path, ".");
    boolean found = false;
    boolean valid = false;
    while (curNode.hasChildNodes() && pathTokens.countTokens() > 0) {
      String nodeName = pathTokens.nextToken();
      NodeList children = curNode.getChildNodes();
      for (int i = 0, len = children.getLength(); i < len; ++i) {
        curNode = children.item(i);
        if (curNode.getNodeType() == Node.ELEMENT_NODE) {
          //get the NamedNodeMap of the child
          NamedNodeMap attributeMap = curNode.getAttributes();
          // Only element nodes reach here, so attributeMap is not null.
          String actualName = nodeValueOrEmpty(attributeMap.getNamedItem("name"));

          // the node name or its name attribute has to match the path part
          if (curNode.getNodeName().equalsIgnoreCase(nodeName) || actualName.equalsIgnoreCase(nodeName)) {
            //if we reached the end of the provided path, this is a candidate node
            if (pathTokens.countTokens() == 0) {
              int length = attributeMap.getLength();
              for (int j = 0; j < length; ++j) {
                Node attribute = attributeMap.item(j);
                //if this is the attribute we are looking for with the correct name
                if (attribute.getNodeName() != null && "name".equalsIgnoreCase(attribute.getNodeName())){
                  if (attribute.getNodeValue() != null && elementName.equalsIgnoreCase(attribute.getNodeValue())) {
                    valid = true;
                    found = true;
                    break;
                  }
                }
              }
            } else {
              // Intermediate token matched, so descend into this element for the next token.
              break;
            }
          }

          if (found)
            break;
        }
        // No child matched this token, so the lookup fails.
        if (i + 1 == len) {
          return Collections.emptyList();
        }
      }
    }

    // valid and found are always set together; on failure an immutable empty list is returned.
    if (valid) {
      return parseElements(curNode);
    }
    return Collections.emptyList();

  }

  /**
   * Text, comment and other non-element children are skipped, so the list can be shorter than
   * childCount.
   */
  private static List<Map<String, String>> parseElements(Node nodeAttributes) {
    NodeList children = nodeAttributes.getChildNodes();
    final int childCount = children.getLength();
    final List<Map<String, String>> toReturn = new ArrayList<Map<String, String>>(childCount);
    for (int i = 0; i < childCount; ++i) {
      final Map<String, String> attributesForChild = new HashMap<String, String>();
      final Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        //for tool elements these attributes are below
        attributesForChild.put("XMLID", child.getNodeName());
          //get the NamedNodeMap of the child
          NamedNodeMap attributeMap = child.getAttributes();
          //only add the attributes if there are attributes to be added
          if (attributeMap != null) {
            int length = attributeMap.getLength();
            for (int j = 0; j < length; ++j) {
              Node attribute = attributeMap.item(j);
              String value = attribute.getNodeValue();
              // A value of the form "TextEvent.NAME" is replaced by the string form of the static
              // field NAME on TextEvent. If the lookup fails, the error is logged and the literal
              // text is kept.
              if (value.startsWith("TextEvent.")) {
                try {
                  String fieldName = value.substring(value.indexOf('.') + 1);
                  Field f = TextEvent.class.getDeclaredField(fieldName);
                  value = f.get(null).toString(); // Retrieve declared static field
                }
                catch (Exception e) {
                  log.error("Unable to parse TextEvent: ", e);
                }
              }
              // The tag name is stored under "XMLID", so an attribute named XMLID would overwrite
              // it.
              attributesForChild.put(attribute.getNodeName(), value);
            }
          }
          toReturn.add(attributesForChild);
      }
    }
    return toReturn;
  }


  /**
   * Return a specific node in the xml configuration file.
   *
   * The format of the 'path' parameter is something like "html.body.background".
   *
   * @param path The xpath like expression of the node that will be returned.
   * @return The node, or null if there is no match for the 'path' expression.
   */
  public final Node getNode(String path) {
    // Each token names a child by tag name, ignoring case. The first match is followed even if it
    // leads to a dead end.
    Node curNode = root;
    StringTokenizer pathTokens = new StringTokenizer(path, ".");

    while (curNode.hasChildNodes() && pathTokens.countTokens() > 0) {
      String nodeName = pathTokens.nextToken();
      NodeList children = curNode.getChildNodes();
      for (int i = 0, len = children.getLength(); i < len; ++i) {
        curNode = children.item(i);
        // if the requested node is found break out of the loop
        if (curNode.getNodeName().equalsIgnoreCase(nodeName)) {
          if (pathTokens.countTokens() == 0) {
            return curNode;
          } else {
            break;
          }
        }
        // No child matched this token, so the lookup fails.
        if (i + 1 == len) {
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Return a specific node in the xml configuration file.
   *
   * The format of the 'path' parameter is something like "html.body.background".
   *
   * The elementName must match the name attribute of the node found via the path
   *
   * @param path The xpath like expression of the node that will be returned.
   * @param elementName The name of the node through the path
   * @return The node, or null if there is no match for the 'path' expression.
   */
  public final Node findNodeByName(String path, String elementName) {
    // Same matching as getElementMapsByName, but the element itself is returned. lastNodeValid
    // stops the walk once a level has no matching child.
    Node curNode = root;
    StringTokenizer pathTokens = new StringTokenizer(path, ".");
    boolean lastNodeValid = true;
    while (curNode.hasChildNodes() && pathTokens.countTokens() > 0 && lastNodeValid) {
      String nodeName = pathTokens.nextToken();
      NodeList children = curNode.getChildNodes();
      for (int i = 0, len = children.getLength(); i < len; ++i) {
        // Reset for each child; it is set back to true only when an intermediate token matches.
        lastNodeValid = false;
        curNode = children.item(i);
        if (curNode.getNodeType() == Node.ELEMENT_NODE) {
          //get the NamedNodeMap of the element
          NamedNodeMap attributeMap = curNode.getAttributes();
          Node namedItem = null;
          if (attributeMap != null) {
            namedItem = attributeMap.getNamedItem("name");
          }
          String actualName = nodeValueOrEmpty(namedItem);

          // the node name or its name attribute has to match the path part
          if (curNode.getNodeName().equalsIgnoreCase(nodeName) || actualName.equalsIgnoreCase(nodeName)) {
            //if we reached the end of the provided path, this is a candidate node
            if (pathTokens.countTokens() == 0) {
              if (attributeMap != null) {
                int length = attributeMap.getLength();
                for (int j = 0; j < length; ++j) {
                  Node attribute = attributeMap.item(j);
                  //if this is the attribute we are looking for with the correct name
                  if (attribute.getNodeName() != null && "name".equalsIgnoreCase(attribute.getNodeName()) && attribute.getNodeValue() != null &&
                      elementName.equalsIgnoreCase(attribute.getNodeValue())) {
                    return curNode;

                  }
                }
              }
            } else {
              lastNodeValid = true;
              break;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Absent name attributes become "", so callers can compare without null checks.
   */
  private static String nodeValueOrEmpty(Node namedItem) {
    if (namedItem == null)
      return "";
    else
      return namedItem.getNodeValue();
  }

  /**
   * Return the text of a specific node in the xml configuration file.
   *
   * The format of the 'path' parameter is something like "html.body.background".
   *
   * @param path The xpath like expression of the node whose text will be returned.
   * @return The node's text returned as a string, an empty string ("")
   *         if there is no match for the 'path' expression.
   */
  public final String getNodeText(String path) {
    // default value.
    String retVal = "";
    // Only the first text child is returned; text after an inner element is ignored.
    // Whitespace-only text counts too.
    Node node = findNode(path);
    if (node != null) {
      //find the first text child
      NodeList children = node.getChildNodes();
      for (int i = 0, len = children.getLength(); i < len; ++i) {
        Node item = children.item(i);
        if ("#text".equalsIgnoreCase(item.getNodeName())) {
          retVal = item.getNodeValue();
          break;
        }
      }
    }
    return retVal;
  }

  public final Element getRoot() {
    return root;
  }
}
