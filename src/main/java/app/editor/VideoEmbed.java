/*
 * Represents a video oEmbed response as HTML with optional width and height, parsed exactly as
 * RichEmbed and then copied into this type. withHtml returns a new instance with the new markup
 * and the same size, and leaves the original unchanged.
 */
package app.editor;

import java.util.Map;

public final class VideoEmbed {
	public final String html;
	public final Maybe<Integer> width;
	public final Maybe<Integer> height;

	private VideoEmbed(
			String html,
			Maybe<Integer> width,
			Maybe<Integer> height
	) {
		this.html = html;
		this.width = width;
		this.height = height;
	}


	public static Validated<VideoEmbed> parse(Map<String, String> params) {
		// Errors come from RichEmbed.parse, so a missing html key reports the rich message text.
		return RichEmbed.parse(params).map(new Mapper<RichEmbed, VideoEmbed>() {
			@Override
			public VideoEmbed apply(RichEmbed embed) {
				// Parsing is the same between Video and Rich
				return VideoEmbed.create(embed.html, embed.width, embed.height);
			}
		});
	}

	public static VideoEmbed create(String html, Maybe<Integer> width, Maybe<Integer> height) {
		return new VideoEmbed(html, width, height);
	}

	@Override
	public final String toString() {
		return "Video{" +
				"height=" + this.height +
				", html='" + this.html + '\'' +
				", width=" + this.width +
				'}';
	}

	public final VideoEmbed withHtml(final String html) {
		return VideoEmbed.create(html, this.width, this.height);
	}

	@Override
	public final boolean equals(final Object o) {
		// Returns false for null or a foreign type before casting.
		if (this == o) return true;
		if (!(o instanceof VideoEmbed)) return false;
		final VideoEmbed video = (VideoEmbed) o;
		return this.html.equals(video.html) && this.width.equals(video.width) && this.height.equals(video.height);
	}

	@Override
	public final int hashCode() {
		// Uses the 31-multiplier hash over html, width and height, matching equals, so equal
		// videos hash alike.
		int result = this.html.hashCode();
		result = 31 * result + this.width.hashCode();
		result = 31 * result + this.height.hashCode();
		return result;
	}
}
