/*
 * Wraps an attribute list and answers lookups by name. The first attribute whose name matches
 * ignoring case is found, its value is taken, and that value is handed to Token.parser. The result
 * is an empty Maybe when no name matches.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class NodeAttributes {

	private final List<Attribute> attributes;

	private NodeAttributes(List<Attribute> attributes) {
		// The caller's list is kept without copying, so later changes to it show through lookup
		// and getAttributes.
		this.attributes = attributes;
	}

	public static NodeAttributes of(List<Attribute> attributes) {
		return new NodeAttributes(attributes);
	}


	public Maybe<Token> lookup(Object name) {
		final String key = name.toString();
		return Iterables.findFirst(
				new Mapper<Attribute, Boolean>() {
					@Override
					public Boolean apply(Attribute attribute) {
						return attribute.name.equalsIgnoreCase(key);
					}
				},
				attributes
		).map(Attribute.valueGetter).flatMap(Token.parser);
	}


	@Override
	public String toString() {
		return "Simple Attrs{" +
				"attributes=" + attributes +
				'}';
	}

	public List<Attribute> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}
}
