package app.editor;

/**
 * Immutable holder; create just forwards to the constructor, so no field is checked or defaulted.
 */
public final class EmbedDetails {
	public final String version;
	public final Maybe<String> title;
	public final Maybe<Integer> width;
	public final Maybe<Integer> height;
	public final EmbedType type;
	public final boolean cacheable;
	public final boolean secure;
	public final Maybe<FloatStyle> thumbnail;


	private EmbedDetails(
			String version,
			Maybe<String> title,
			Maybe<Integer> width,
			Maybe<Integer> height,
			EmbedType type,
			boolean cacheable,
			boolean secure,
			Maybe<FloatStyle> thumbnail
	) {
		this.version = version;
		this.title = title;
		this.width = width;
		this.height = height;
		this.type = type;
		this.cacheable = cacheable;
		this.secure = secure;
		this.thumbnail = thumbnail;
	}

	public static EmbedDetails create(
			String version,
			Maybe<String> title,
			Maybe<Integer> width,
			Maybe<Integer> height,
			EmbedType type,
			boolean cacheable,
			boolean secure,
			Maybe<FloatStyle> thumbnail
	) {
		return new EmbedDetails(version, title, width, height, type, cacheable, secure, thumbnail);
	}
}
