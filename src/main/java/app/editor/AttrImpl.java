/*
 * Exposes one attribute record, an AttrEntry, as a DOM Attr node. The name and value are read from
 * that entry, and setValue writes straight back into it. The owner element and owner document are
 * reached through the entry's node. Tree navigation returns null. Any attempt to add or remove
 * children throws.
 */
package app.editor;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

public final class AttrImpl extends NodeBase implements Attr {

  /**
   * Holds all of this node's state. The same entry is read by every getter and changed by
   * setValue.
   */
  protected final AttrEntry data;

  protected AttrImpl(final AttrEntry data) {
    // No source node is handed to the base class, because everything this node reports comes from
    // data.
    super(null);
    this.data = data;
  }

  @Override
  public final String getNodeValue() throws DOMException {
    // Goes through getValue, so a missing value falls back to the attribute name here too.
    return getValue();
  }

  @Override
  public final void setNodeValue(final String value) throws DOMException {
    setValue(value);
  }

  @Override
  public final String getNodeName() {
    return getName();
  }

  @Override
  public final String getLocalName() {
    // No namespace handling is done, so the local name is simply the full name.
    return getName();
  }

  @Override
  public final short getNodeType() {
    return ATTRIBUTE_NODE;
  }

  @Override
  public final Node getParentNode() {
    return null;
  }

  @Override
  public final NodeList getChildNodes() {
    return null;
  }

  @Override
  public final Node getFirstChild() {
    return null;
  }

  @Override
  public final Node getLastChild() {
    return null;
  }

  @Override
  public final Node getPreviousSibling() {
    return null;
  }

  @Override
  public final Node getNextSibling() {
    return null;
  }

  @Override
  public final NamedNodeMap getAttributes() {
    return null;
  }

  @Override
  public final String getNamespaceURI() {
    return null;
  }

  @Override
  public final Document getOwnerDocument() {
    // Reaches the document through the owner element, so it depends on data.node resolving to a
    // node that reports its document.
    return getOwnerElement().getOwnerDocument();
  }

  @Override
  public final Node insertBefore(final Node newChild, final Node refChild) throws DOMException {
    return unsupportedOperation();
  }

  @Override
  public final Node replaceChild(final Node newChild, final Node oldChild) throws DOMException {
    return unsupportedOperation();
  }

  @Override
  public final Node removeChild(final Node oldChild) throws DOMException {
    return unsupportedOperation();
  }

  @Override
  public final Node appendChild(final Node newChild) throws DOMException {
    return unsupportedOperation();
  }

  /**
   * Declared to return Node so each child-mutation method can write return unsupportedOperation().
   * It never returns, because it always throws NO_MODIFICATION_ALLOWED_ERR.
   */
  private static Node unsupportedOperation() {
    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Not supported");
  }

  @Override
  public final boolean hasChildNodes() {
    return false;
  }

  @Override
  public final Node cloneNode(final boolean deep) {
    return null;
  }

  @Override
  public final String getName() {
    return data.name;
  }

  @Override
  public final boolean getSpecified() {
    return true;
  }

  @Override
  public final String getValue() {
    // A missing value yields the name instead. For example, an entry with name "disabled" and
    // value null reads back as "disabled".
    if (data.value == null) {
      return data.name;
    }
    return data.value;
  }

  @Override
  public final void setValue(final String value) {
    // Changes the shared entry itself, so later getValue calls see the new text. Setting null
    // brings back the fall-back to the name.
    data.value = value;
  }

  @Override
  public final Element getOwnerElement() {
    // Casts without checking, so the entry's node must resolve to an Element or a
    // ClassCastException follows.
    return (Element) data.node.getNode();
  }

  @Override
  public final TypeInfo getSchemaTypeInfo() {
    return null;
  }

  @Override
  public final boolean isId() {
    return false;
  }

  @Override
  public final short compareDocumentPosition(final Node other) throws DOMException {
    return 0;
  }

  @Override
  public final String getBaseURI() {
    return null;
  }

  @Override
  public final Object getFeature(final String feature, final String version) {
    return null;
  }

  @Override
  public final String getTextContent() throws DOMException {
    return null;
  }

  @Override
  public final Object getUserData(final String key) {
    return null;
  }

  @Override
  public final boolean isDefaultNamespace(final String namespaceURI) {
    return false;
  }

  @Override
  public final boolean isEqualNode(final Node other) {
    return false;
  }

  @Override
  public final boolean isSameNode(final Node other) {
    return false;
  }

  @Override
  public final String lookupNamespaceURI(final String prefix) {
    return null;
  }

  @Override
  public final String lookupPrefix(final String namespaceURI) {
    return null;
  }

  @Override
  public final void setTextContent(final String textContent) throws DOMException {
    // No-op
  }

  @Override
  public final Object setUserData(final String key, final Object userData, final UserDataHandler handler) {
    return null;
  }

}
