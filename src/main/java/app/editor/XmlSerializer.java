/*
 * Renders TreeNode trees as XML text. serialize handles one node and recurses into its children
 * through elementFormatter. serializeAll concatenates the output for several nodes with no
 * separator.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class XmlSerializer {
    public static String serializeAll(List<TreeNode> nodes) {
        return Strings.joinWith("", Lists.mapList(elementFormatter, nodes));
    }

    public static String serialize(TreeNode node) {
        // nodes without a name are text and serialize as their label
        if (node.name.isEmpty()) return node.label;
        String attributesStr = Strings.joinWith(
                " ",
                ListConcat.concat(Collections.singletonList(node.name),
                        Lists.mapList(attributeFormatter, node.attributes.getAttributes()))
        );
        String label = node.label;
        String childrenStr;
        List<TreeNode> children = node.getChildren();
        // An element with an empty label and no children gets the self-closing form, e.g. name
        // "br" gives "<br/>".
        if (label.isEmpty() && children.isEmpty()) {
            childrenStr = "";
        } else {
            List<String> childrenList = Lists.mapList(elementFormatter, children);
            childrenStr = Strings.joinWith("", ListConcat.concat(Collections.singletonList(label), childrenList));
        }
        // The check uses the joined text, so an element whose children all serialize to empty
        // strings also self-closes. For name p, attribute class=x and label hi, the result is <p
        // class='x'>hi</p>.
        return "<" + attributesStr + (childrenStr.isEmpty() ? "/>" : ">" + childrenStr + "</" + node.name + '>');
    }

    public static final Mapper<Attribute, String> attributeFormatter = new Mapper<Attribute, String>() {
        @Override
        public String apply(Attribute attribute) {
            // Only the value is escaped, then wrapped in single quotes.
            return attribute.name + "='" + StringEscaper.escape(attribute.value) + '\'';
        }
    };

    private static final Mapper<TreeNode, String> elementFormatter = new Mapper<TreeNode, String>() {
        @Override
        public String apply(TreeNode elem) {
            return serialize(elem);
        }
    };
}
