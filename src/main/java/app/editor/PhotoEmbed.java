/*
 * Represents a photo oEmbed response as a required URL plus optional width and height. parse first
 * requires the url key, then validates it with OEmbedCore.parseUrl, and reads the dimensions
 * through OEmbedDimensions inside the flatMap. equals and hashCode use the same three fields.
 */
package app.editor;

import java.net.URL;
import java.util.Map;

public final class PhotoEmbed {
	public final URL url;
	public final Maybe<Integer> width;
	public final Maybe<Integer> height;

	private PhotoEmbed(
			URL url,
			Maybe<Integer> width,
			Maybe<Integer> height
	) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public static Validated<PhotoEmbed> parse(final Map<String, String> params) {
		final boolean urlPresent = params.containsKey("url");
		// A missing url key fails at once with a photo-specific message, before any URL or
		// dimension parsing.
		if (!urlPresent) {
			return Validated.emptyWithError("photo oEmbed response did not contain url field");
		} else {
			return OEmbedCore.parseUrl(params, "url").flatMap(new Mapper<URL, Validated<PhotoEmbed>>() {
				@Override
				public Validated<PhotoEmbed> apply(final URL url) {
					// The url parsed above is captured by this inner mapper and combined with the
					// dimensions.
					return OEmbedDimensions.parse(params).map(new Mapper<OEmbedDimensions, PhotoEmbed>() {
						@Override
						public PhotoEmbed apply(OEmbedDimensions dims) {
							return PhotoEmbed.create(url, dims.width, dims.height);
						}
					});
				}
			});
		}
	}

	public static PhotoEmbed create(URL url, Maybe<Integer> width, Maybe<Integer> height) {
		return new PhotoEmbed(url, width, height);
	}

	@Override
	public final String toString() {
		return "Photo{" + "height=" + this.height + ", width=" + this.width + ", url=" + this.url + '}';
	}

	@Override
	public final boolean equals(final Object o) {
		// Returns false for null or a foreign type before casting.
		if (!(o instanceof PhotoEmbed)) return false;
		PhotoEmbed embed = (PhotoEmbed) o;

		return this.url.equals(embed.url)
				&& this.width.equals(embed.width)
				&& this.height.equals(embed.height);
	}

	@Override
	public final int hashCode() {
		// Uses the 31-multiplier hash over url, width and height, consistent with equals.
		int result = this.url.hashCode();
		result = 31 * result + this.width.hashCode();
		result = 31 * result + this.height.hashCode();
		return result;
	}
}
