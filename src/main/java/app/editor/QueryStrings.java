/*
 * Builds and edits &-separated key=value strings without any encoding. parseWith reads a query
 * string into a map, sets one key to a new value and writes the map out again through
 * toQueryString.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class QueryStrings {

	private static final Pattern AMPERSAND = Pattern.compile("&");
	private static final Pattern EQUALS = Pattern.compile("=");

	public static String toQueryString(Map<String, String> queryArgs) {
		return Strings.joinWith("&", Lists.mapList(new Mapper<Map.Entry<String, String>, String>() {
			@Override
			public final String apply(Map.Entry<String, String> entry) {
				// Pairs come out in the map's iteration order, which for the HashMap built in
				// parseWith need not match the input order.
				return entry.getKey() + '=' + entry.getValue();
			}
		}, queryArgs.entrySet()));
	}
	public static Validated<String> parseWith(String queryString, final String key, final String value) {
		String[] tokens = AMPERSAND.split(queryString);
		Map<String, String> map = new HashMap<String, String>();
		Validated<Map<String, String>> parsed = null;
		for (String token : tokens) {
			if (!token.isEmpty()) {
				// A token must split into exactly two parts: "a=" fails because split drops the
				// trailing empty part, "a=b=c" fails, and "=b" gives an empty key.
				String[] keyValue = EQUALS.split(token);
				if (keyValue.length != 2) {
					parsed = Validated.emptyWithError("Invalid &-separated key=value queryString: \"" + queryString + '"');
					break;
				} else {
					// A repeated key keeps its last value.
					map.put(keyValue[0], keyValue[1]);
				}
			}
		}
		if (parsed == null) {
			parsed = Validated.ofValue(map);
		}
		return parsed.map(new Mapper<Map<String, String>, String>() {
			@Override
			public final String apply(Map<String, String> map) {
				Map<String, String> updated = new HashMap<String, String>(map);
				updated.put(key, value);
				return toQueryString(updated);
			}
		});
	}

}
