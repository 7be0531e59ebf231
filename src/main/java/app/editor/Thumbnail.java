/*
 * Parses the optional oEmbed thumbnail fields into a URL and an integer width and height. A map
 * with none of the four thumbnail keys means no thumbnail. Once any one key is present, parse
 * needs a usable URL and both dimensions, and combines the three checks with zip3 into one result.
 */
package app.editor;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public final class Thumbnail {
	public final URL url;
	private int width;
	private int height;

	public Thumbnail(URL url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	private static final TriMapper<URL,Integer,Integer,Thumbnail> factory = new TriMapper<URL,Integer,Integer,Thumbnail>() {
		@Override
		public Thumbnail apply(URL url, Integer width, Integer height) {
			return new Thumbnail(url, width, height);
		}
	};

	private static final Mapper<String, String> urlNormalizer = new Mapper<String, String>() {
		@Override
		public String apply(final String url) {
			// turn protocol-relative URLs into HTTP ones.
			return url.startsWith("//") ? ("http:" + url) : url;
		}
	};

	public static Validated<Thumbnail> parse(final Map<String, String> map) {
		final boolean hasAnyField = map.containsKey("thumbnail_url")
				|| map.containsKey("thumbnail")
				|| map.containsKey("thumbnail_width")
				|| map.containsKey("thumbnail_height");

		if (!hasAnyField) {
			// no thumbnail - not necessarily an error
			return Validated.empty();
		} else {
			// the first of these keys that is present supplies the URL
			final Map<String,String> urlMap = map;
			Maybe<String> rawUrlValue = Maybe.<String>empty();
			// thumbnail_url is checked before thumbnail, so when both are present the former wins.
			for (String test : Arrays.asList("thumbnail_url", "thumbnail")) {
				if (urlMap.containsKey(test)) {
					rawUrlValue = Maybe.some(urlMap.get(test));
					break;
				}
			}

			// The URL is normalized before parsing, so a protocol-relative value gains an http:
			// scheme first; the general message is added to the zipped result through addError.
			return Validated.zip3(
					Validated.of(rawUrlValue).map(urlNormalizer).flatMap(UrlUtils.parseUrlFunction),
					parseDimension(map, "thumbnail_width"),
					parseDimension(map, "thumbnail_height"),
					factory
			).addError("oEmbed response did not contain valid values for all three required thumbnail fields.");
		}
	}


	private static Validated<Integer> parseDimension(final Map<String,String> map, final String key) {
		return Validated.of(Maps.getOptional(map, key)).flatMap(new Mapper<String, Validated<Integer>>() {
			@Override
			public Validated<Integer> apply(String value) {
				// Each failure message names its key; for example, a thumbnail_width of "abc" adds
				// the message naming 'thumbnail_width'.
				return NumberParser.parseIntResult(value).addError("Unable to parse oEmbed thumbnail. Value for '" + key + "' was not an integer.");
			}
		});
	}




	@Override
	public final String toString() {
		return "{" +
				"height=" + this.height +
				", url=" + this.url +
				", width=" + this.width +
				'}';
	}
}
