/*
 * Parses and resolves URL strings into Validated results instead of throwing. parseUrl catches any
 * exception, while resolveUrl catches only MalformedURLException.
 */
package app.editor;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {

	/**
	 * Function form of parseUrl, for mapping over values.
	 */
	public static final Mapper<String, Validated<URL>> parseUrlFunction = new Mapper() {
		public final Object apply(Object urlString) {
			return parseUrl((String) urlString);
		}};

	public static Validated<URL> parseUrl(String urlString) {
		try {
			return Validated.ofValue(newUrl(urlString));
		} catch (Exception e) {
			return Validated.fromThrowable(e);
		}
	}

	private static URL newUrl(String urlString) throws MalformedURLException, SecurityException {
		return new URL(urlString);
	}

	public static Validated<URL> resolveUrl(String contextUrlString, String urlString) {
		try {
			return Validated.ofValue(new URL(newUrl(contextUrlString), urlString));
		} catch (MalformedURLException e) {
			return Validated.fromThrowable(e);
		}
	}


}
