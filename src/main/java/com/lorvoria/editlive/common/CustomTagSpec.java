package com.lorvoria.editlive.common;

import app.editor.ExtraHtmlTag;

import javax.swing.text.html.HTML;

/**
 * Describes a custom tag: its kind, representation class, optional data and behaviour.
 */
public final class CustomTagSpec {

	private final int kind;
	private final Class<?> tagClass;
	private final Object data;
	/**
	 * Built once from the tag name and kind, then used for hashCode and equals instead of the
	 * other fields.
	 */
	private final HTML.Tag htmlTag;
	private final CustomTagBehaviour behaviour;

	/** Initialize a new instance of this class for the given custom tag name and the
	 * specified tag kind, class type used to render it, and arbitrary data object.
	 * @param tagName the tag name.
	 * @param kind the tag kind; 1 is inline, 2 and 3 are block kinds.
	 * @param tagClass the representation class of the element representing the custom tag in your document.
	 * @param data the optional data.
	 * @param behaviour The behaviour object that allows you to configure a series of behaviours
	 * related to a custom tag.
	 */
	public CustomTagSpec( String tagName, int kind, Class<?> tagClass, Object data, CustomTagBehaviour behaviour ) {
		this.kind = kind;
		this.tagClass = tagClass;
		this.data = data;
		// Kind 1 is passed as inline and kinds 2 and 3 as block; for any other kind both flags are
		// false.
		htmlTag = ExtraHtmlTag.getOrCreate( tagName, kind == 1, kind == 2 || kind == 3 );
		this.behaviour = behaviour;
	}

	/** Get the specified tag kind. */
	public final int getKind() {
		return kind;
	}

	public final Class<?> getTagClass() {
		return tagClass;
	}

	/** Get the optional data specified for this tag. */
	public final Object getData() {
		return data;
	}

	public final CustomTagBehaviour getBehaviour() {
		return behaviour;
	}

	/**
	 * Consistent with equals, since both are based on htmlTag.
	 */
	public final int hashCode() {
		return htmlTag.hashCode();
	}

	/** Override equals so that it simply compares the HTML tag. */
	public final boolean equals( Object obj ) {
		return obj instanceof CustomTagSpec && htmlTag == ( (CustomTagSpec) obj ).htmlTag;
	}
}
