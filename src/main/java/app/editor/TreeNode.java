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

	public final AttributeList2 attributes;

	private final List<TreeNode> children;

	private TreeNode(String name, String label, AttributeList2 attributes, List<TreeNode> children) {
		this.name = name;
		this.label = label;
		this.attributes = attributes;
		this.children = children;
	}

	public List<TreeNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public static TreeNode of(String name, String label, List<Attribute> attributes, List<TreeNode> children) {
		AttributeList2 attributeList = AttributeList2.of(attributes);
		return new TreeNode(name, label, attributeList, children);
	}
}
