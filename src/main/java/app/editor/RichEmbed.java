/*
 * Represents a rich oEmbed response as its HTML markup with optional width and height. parse
 * requires an html key and then attaches whatever OEmbedDimensions reads. VideoEmbed reuses this
 * parse, so a change here also changes video parsing.
 */
package app.editor;

import java.util.Map;

public final class RichEmbed {
	public final String html;
	public final Maybe<Integer> width;
	public final Maybe<Integer> height;

	private RichEmbed(
			String html,
			Maybe<Integer> width,
			Maybe<Integer> height
	) {
		this.html = html;
		this.width = width;
		this.height = height;
	}

	public static Validated<RichEmbed> parse(final Map<String, String> map) {
		final boolean hasHtml = map.containsKey("html");
		// A missing html key is reported with a rich-specific message; the html value itself is
		// stored as given, with no check on its content.
		if (!hasHtml) {
			return Validated.emptyWithError("rich oEmbed response did not contain HTML field");
		} else {
			return OEmbedDimensions.parse(map).map(new Mapper<OEmbedDimensions, RichEmbed>() {
				@Override
				public RichEmbed apply(OEmbedDimensions params) {
					return RichEmbed.create(map.get("html"), params.width, params.height);
				}
			});
		}
	}

	public static RichEmbed create(String html, Maybe<Integer> width, Maybe<Integer> height) {
		return new RichEmbed(html, width, height);
	}

	@Override
	public final String toString() {
		return "Rich{" +
				"height=" + this.height +
				", width=" + this.width +
				", html='" + this.html + '\'' +
				'}';
	}

	@Override
	public final boolean equals(final Object o) {
		// Returns false for null or a foreign type before casting.
		if (!(o instanceof RichEmbed)) return false;
		RichEmbed richEmbed = (RichEmbed) o;

		return this.html.equals(richEmbed.html)
				&& this.width.equals(richEmbed.width)
				&& this.height.equals(richEmbed.height);
	}

	@Override
	public final int hashCode() {
		// Uses the 31-multiplier hash over html, width and height, matching equals.
		int result = this.html.hashCode();
		result = 31 * result + this.width.hashCode();
		result = 31 * result + this.height.hashCode();
		return result;
	}
}
