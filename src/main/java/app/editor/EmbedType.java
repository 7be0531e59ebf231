/*
 * Lists four embed kinds, each with an optional overlay icon, a label used for lookup by name, a
 * resource code for its display text, and an embeddable flag. LINK is the one kind marked not
 * embeddable.
 */
package app.editor;

import javax.swing.Icon;

public enum EmbedType implements Labeled {
	PHOTO(
			Maybe.<Icon>empty(),
			"photo",
			1661,
			true
	),

	RICH(
			Maybe.some(IconLibrary.getSocialMediaOverlayIcon()),
			"rich",
			1659,
			true
	),

	VIDEO(
			Maybe.some(IconLibrary.getVideoOverlayIcon()),
			"video",
			1645,
			true
	),

	LINK(
			Maybe.<Icon>empty(),
			"link",
			1660,
			false
	);


	private final Maybe<Icon> icon;
	private final String typeName;
	private final int code;
	private final boolean embeddable;


	private EmbedType(Maybe<Icon> icon, String typeName, int code, boolean embeddable) {
		this.icon = icon;
		this.typeName = typeName;
		this.code = code;
		this.embeddable = embeddable;
	}

	public final Maybe<Icon> getIcon() {
		return this.icon;
	}

	public static final Mapper<EmbedType, Maybe<Icon>> iconMapper = new Mapper<EmbedType, Maybe<Icon>>() {
		@Override
		public Maybe<Icon> apply(EmbedType type) {
			return type.getIcon();
		}
	};

	@Override
	public final String label() {
		return this.typeName;
	}

	/**
	 * Resolves the display text through ResourceStrings by the numeric code, whereas label returns
	 * the fixed type name.
	 */
	public final String getLabelKey() {
		return ResourceStrings.getString(this.code);
	}

	public final boolean isEmbeddable() {
		return this.embeddable;
	}

	/**
	 * Maps a label string to a Maybe of the matching type through LabeledEnumLookup.
	 */
	public static final Mapper<String, Maybe<EmbedType>> byName = LabeledEnumLookup.lookupFactory(EmbedType.class);
}
