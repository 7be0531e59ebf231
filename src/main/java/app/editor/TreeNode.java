/*
 * Holds an immutable tree node with a name, a label, attributes wrapped as NodeAttributes, and
 * children exposed read-only. nameMatcher builds a name predicate that ignores case, for use with
 * finder mappers.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class TreeNode {
	public static Mapper<TreeNode, Boolean> nameMatcher(final String name) {
		return new Mapper<TreeNode, Boolean>() {
			@Override
			public Boolean apply(TreeNode node) {
				return node.name.equalsIgnoreCase(name);
			}
		};
	}

	public final String name;

	public final String label;

	public final NodeAttributes attributes;

	private final List<TreeNode> children;

	private TreeNode(String name, String label, NodeAttributes attributes, List<TreeNode> children) {
		this.name = name;
		this.label = label;
		this.attributes = attributes;
		this.children = children;
	}

	public List<TreeNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * The attribute list and the children list are stored without copying, so later changes the
	 * caller makes to either show through this node.
	 */
	public static TreeNode of(String name, String label, List<Attribute> attributes, List<TreeNode> children) {
		NodeAttributes attributeList = NodeAttributes.of(attributes);
		return new TreeNode(name, label, attributeList, children);
	}
}
