package app.editor;

import java.util.Collections;
import java.util.List;

public final class AttributeList2 {

	private final List<Attribute> attributes;

	private AttributeList2(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public static AttributeList2 of(List<Attribute> attributes) {
		return new AttributeList2(attributes);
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
