/*
 * Converts a DOM node and its whole subtree into TreeNode values. buildTree maps the node's
 * attributes through attributeConverter and its children through childConverter, which calls
 * buildTree again, so every descendant is reached.
 */
package app.editor;

import java.util.List;

import org.w3c.dom.Node;

public final class DomTreeBuilder {

    public static TreeNode buildTree(Node rootNode) {
        List<Attribute> attrs = Lists.mapList(attributeConverter, NodeUtils.attributeList(rootNode));
        List<TreeNode> children = Lists.mapList(childConverter, NodeUtils.childList(rootNode));
        // text nodes get an empty name
        String name = (rootNode.getNodeType() == Node.TEXT_NODE) ? "" : rootNode.getNodeName();
        return TreeNode.of(name, rootNode.getNodeValue(), attrs, children);
    }

    private static final Mapper<Node, Attribute> attributeConverter = new Mapper<Node, Attribute>() {
        @Override
        public Attribute apply(Node node) {
            return Attribute.of(node.getNodeName(), node.getNodeValue());
        }
    };

    /**
     * Recursion depth equals document depth, so very deeply nested input can exhaust the call
     * stack.
     */
    private static final Mapper<Node, TreeNode> childConverter = new Mapper<Node, TreeNode>() {
        @Override
        public TreeNode apply(Node node) {
            return buildTree(node);
        }
    };
}
