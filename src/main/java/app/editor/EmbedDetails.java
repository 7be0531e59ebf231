/*
 * Holds the settings for one media embed: its URL, optional thumbnail and size, the embed type,
 * the size and aspect-ratio flags, and an optional float style. All fields are final and set once
 * through create.
 */
package app.editor;

public final class EmbedDetails {
	public final String url;
	public final Maybe<String> thumbnailUrl;
	public final Maybe<Integer> width;
	public final Maybe<Integer> height;
	public final EmbedType type;
	public final boolean specifySize;
	public final boolean keepAspectRatio;
	public final Maybe<FloatStyle> floatStyle;


	/**
	 * Private so that create is the only way in; no argument is checked, so null values are stored
	 * as given.
	 */
	private EmbedDetails(
			String url,
			Maybe<String> thumbnailUrl,
			Maybe<Integer> width,
			Maybe<Integer> height,
			EmbedType type,
			boolean specifySize,
			boolean keepAspectRatio,
			Maybe<FloatStyle> floatStyle
	) {
		this.url = url;
		this.thumbnailUrl = thumbnailUrl;
		this.width = width;
		this.height = height;
		this.type = type;
		this.specifySize = specifySize;
		this.keepAspectRatio = keepAspectRatio;
		this.floatStyle = floatStyle;
	}

	public static EmbedDetails create(
			String url,
			Maybe<String> thumbnailUrl,
			Maybe<Integer> width,
			Maybe<Integer> height,
			EmbedType type,
			boolean specifySize,
			boolean keepAspectRatio,
			Maybe<FloatStyle> floatStyle
	) {
		return new EmbedDetails(url, thumbnailUrl, width, height, type, specifySize, keepAspectRatio, floatStyle);
	}
}
