/*
 * Presents nodes read by the custom-tag lexer through the W3C DOM Node interface without copying
 * them. Each answer is read from the wrapped LexerNode at call time, and neighbours are reached
 * through LexerNode.getNode, which builds a fresh view on every call. Queries for namespaces, base
 * URI, owner document, features and user data answer null or false.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A read-only DOM view of a node the custom-tag lexer read: its name, value and place in the tree
 * come from the lexer's node, and every change throws NO_MODIFICATION_ALLOWED_ERR.
 */
public class NodeBase implements Node {

    /**
     * The lexer node that every answer is read from; the view keeps no state of its own, so
     * changes to this node's fields show in later answers.
     */
    protected final LexerNode source;

    protected NodeBase(final LexerNode source) {
        this.source = source;
    }

    /**
     * Every mutating DOM method throws a fresh exception with this code.
     */
    private static DOMException readOnly() {
        return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Not supported");
    }

    /**
     * Null-safe step to a neighbour; each call builds a new view object, which is why isSameNode
     * compares lexer nodes rather than views.
     */
    private static Node viewOf(final LexerNode node) {
        return node == null ? null : node.getNode();
    }

    @Override
    public String getNodeName() {
        // Only text and root nodes get a fixed name; elements, comments, doctypes, CDATA and
        // processing instructions all answer the lexer's tagName, which may be null. For example,
        // a kind-5 node with tagName p answers p.
        switch (getNodeType()) {
        case TEXT_NODE:
            return "#text";
        case DOCUMENT_NODE:
            return "#document";
        default:
            return source.tagName;
        }
    }

    /** The text of text, comment, CDATA and processing-instruction nodes; null for the others. */
    @Override
    public String getNodeValue() throws DOMException {
        // The text comes from LexerNode.getText, which caches it in cachedText after the first
        // read.
        short type = getNodeType();
        if (type == TEXT_NODE || type == COMMENT_NODE || type == CDATA_SECTION_NODE || type == PROCESSING_INSTRUCTION_NODE) {
            return source.getText();
        }
        return null;
    }

    @Override
    public void setNodeValue(final String nodeValue) throws DOMException {
        throw readOnly();
    }

    @Override
    public short getNodeType() {
        // Start, end and empty tags (kinds 5, 6 and 7) are all elements, so br/ is an element like
        // p. Kind 4 and every kind not listed here, such as the server-side kinds above 8, fall
        // through to TEXT_NODE.
        switch (source.kind) {
        case 0:
            return DOCUMENT_NODE;
        case 1:
            return DOCUMENT_TYPE_NODE;
        case 2:
            return COMMENT_NODE;
        case 3:
            return PROCESSING_INSTRUCTION_NODE;
        case 5:
        case 6:
        case 7:
            return ELEMENT_NODE;
        case 8:
            return CDATA_SECTION_NODE;
        default:
            return TEXT_NODE;
        }
    }

    @Override
    public Node getParentNode() {
        return viewOf(source.parent);
    }

    @Override
    public NodeList getChildNodes() {
        // The child views are gathered once, when this method is called, so children added to the
        // lexer tree afterwards are not in the returned list.
        final List<Node> children = new ArrayList<Node>();
        for (LexerNode child = source.firstChild; child != null; child = child.nextSibling) {
            children.add(child.getNode());
        }
        return new NodeList() {
            @Override
            public Node item(final int index) {
                // An index outside the range returns null rather than throwing.
                return index >= 0 && index < children.size() ? children.get(index) : null;
            }

            @Override
            public int getLength() {
                return children.size();
            }
        };
    }

    @Override
    public Node getFirstChild() {
        return viewOf(source.firstChild);
    }

    @Override
    public Node getLastChild() {
        return viewOf(source.lastChild);
    }

    @Override
    public Node getPreviousSibling() {
        return viewOf(source.previousSibling);
    }

    @Override
    public Node getNextSibling() {
        return viewOf(source.nextSibling);
    }

    @Override
    public NamedNodeMap getAttributes() {
        // Only elements get a map; it wraps the newest entry of the attribute chain, which reaches
        // the older entries through parent.
        return getNodeType() == ELEMENT_NODE ? new AttributeMap(source.attributes) : null;
    }

    @Override
    public Document getOwnerDocument() {
        return null;
    }

    @Override
    public Node insertBefore(final Node newChild, final Node refChild) throws DOMException {
        throw readOnly();
    }

    @Override
    public Node replaceChild(final Node newChild, final Node oldChild) throws DOMException {
        throw readOnly();
    }

    @Override
    public Node removeChild(final Node oldChild) throws DOMException {
        throw readOnly();
    }

    @Override
    public Node appendChild(final Node newChild) throws DOMException {
        throw readOnly();
    }

    @Override
    public boolean hasChildNodes() {
        return source.firstChild != null;
    }

    /** A view of a copy of the node, without its children. */
    @Override
    public Node cloneNode(final boolean deep) {
        // The deep flag is ignored: LexerNode.clone clears the parent, sibling and child links and
        // copies only the attributes, so the copy always has no children.
        return ((LexerNode) source.clone()).getNode();
    }

    @Override
    public void normalize() {
    }

    @Override
    public boolean isSupported(final String feature, final String version) {
        return false;
    }

    @Override
    public String getNamespaceURI() {
        return null;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public void setPrefix(final String prefix) throws DOMException {
        throw readOnly();
    }

    @Override
    public String getLocalName() {
        return getNodeName();
    }

    @Override
    public boolean hasAttributes() {
        // Answers true for any node that has an attribute chain, even when getAttributes returns
        // null because the node is not an element.
        return source.attributes != null;
    }

    @Override
    public String getBaseURI() {
        return null;
    }

    @Override
    public short compareDocumentPosition(final Node other) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Not supported");
    }

    /** The node's own text, or the text of its descendants. */
    @Override
    public String getTextContent() throws DOMException {
        // Text-like nodes return their own text. Any other node joins its children's text content,
        // recursively and in tree order, with comment children adding their text too: a p element
        // holding text a and a b element holding text c gives ac.
        String value = getNodeValue();
        if (value != null) {
            return value;
        }
        StringBuilder text = new StringBuilder();
        for (LexerNode child = source.firstChild; child != null; child = child.nextSibling) {
            String childText = child.getNode().getTextContent();
            if (childText != null) {
                text.append(childText);
            }
        }
        return text.toString();
    }

    @Override
    public void setTextContent(final String textContent) throws DOMException {
        throw readOnly();
    }

    @Override
    public boolean isSameNode(final Node other) {
        // Two views count as the same node when they wrap the same LexerNode object, even if they
        // were built by separate calls.
        return other instanceof NodeBase && ((NodeBase) other).source == source;
    }

    @Override
    public String lookupPrefix(final String namespaceURI) {
        return null;
    }

    @Override
    public boolean isDefaultNamespace(final String namespaceURI) {
        return false;
    }

    @Override
    public String lookupNamespaceURI(final String prefix) {
        return null;
    }

    @Override
    public boolean isEqualNode(final Node other) {
        return isSameNode(other);
    }

    @Override
    public Object getFeature(final String feature, final String version) {
        return null;
    }

    @Override
    public Object setUserData(final String key, final Object data, final UserDataHandler handler) {
        throw readOnly();
    }

    @Override
    public Object getUserData(final String key) {
        return null;
    }
}
