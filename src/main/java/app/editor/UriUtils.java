package app.editor;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriUtils {

	/**
	 * Parses a URI, returning a syntax error as a result instead of throwing it.
	 */
	public static Validated<URI> toUri(String uri) {
		try {
			// Both malformed and null input end up as a result, not an exception.
			return Validated.ofValue(new URI(uri));
		} catch (URISyntaxException e) {
			return Validated.fromThrowable(e);
		}
	}
}
