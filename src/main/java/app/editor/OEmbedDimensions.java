/*
 * Reads an optional integer width and height from an oEmbed parameter map and returns both
 * together with the parse errors from either key.
 */
package app.editor;

import java.util.List;
import java.util.Map;

public final class OEmbedDimensions {
	public final Maybe<Integer> width;
	public final Maybe<Integer> height;

	private OEmbedDimensions(Maybe<Integer> width, Maybe<Integer> height) {
		this.width = width;
		this.height = height;
	}

	public static Validated<OEmbedDimensions> parse(final Map<String, String> map) {
		final Validated<Integer> width = parseDimension(map, "width");
		final Validated<Integer> height = parseDimension(map, "height");

		final List<String> errors = ListConcat.concat(width.getErrors(), height.getErrors());

		// The object is built from whatever each value() holds, and the errors from both keys
		// travel alongside it.
		return Validated.ofValueWithErrors(new OEmbedDimensions(width.value(), height.value()), errors);
	}

	private static Validated<Integer> parseDimension(final Map<String, String> map, final String key) {
		// An absent key yields Validated.empty() without parsing. A present key goes through
		// Integer.parseInt, so a width of "12px" becomes a Validated from the exception with
		// "Unable to parse width" added.
		return Maps.getOptional(map, key).mapOr(
				new Mapper<String, Validated<Integer>>() {
					private Validated<Integer> parseInteger() {
						try {
							return Validated.ofValue(Integer.parseInt(map.get(key)));
						} catch (Exception e) {
							return Validated.<Integer>fromThrowable(e)
									.addError("Unable to parse " + key);
						}
					}
					@Override
					public Validated<Integer> apply(String text) {
						return parseInteger();
					}
				},
				Validated.<Integer>empty()
		);
	}
}
