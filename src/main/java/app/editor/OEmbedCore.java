/*
 * Reads the common oEmbed fields from a flat string map into an object whose parts are each
 * optional. The author URL, provider URL, cache age and thumbnail each go through their own
 * Validated result; parse keeps whatever value each result holds and joins all their errors into
 * the Logged log. As a result, one malformed field does not stop the others from loading.
 */
package app.editor;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class OEmbedCore {
	public final Maybe<String> title;
	private Maybe<String> authorName;
	private Maybe<URL> authorUrl;
	private Maybe<String> providerName;
	private Maybe<URL> providerUrl;
	private Maybe<Long> cacheAge;
	public final Maybe<Thumbnail> thumbnail;

	private OEmbedCore(
			Maybe<String> title,
			Maybe<String> authorName,
			Maybe<URL> authorUrl,
			Maybe<String> providerName,
			Maybe<URL> providerUrl,
			Maybe<Long> cacheAge,
			Maybe<Thumbnail> thumbnail
	) {
		this.title = title;
		this.authorName = authorName;
		this.authorUrl = authorUrl;
		this.providerName = providerName;
		this.providerUrl = providerUrl;
		this.cacheAge = cacheAge;
		this.thumbnail = thumbnail;
	}

	/**
	 * The types force f to run first; its Validated result then gets msg added through addError.
	 * For example, the cache age output of NumberParser.longParser gets "Invalid Cache Age:".
	 */
	private static <A,B> Mapper<A, Validated<B>> wrapLookup(final String msg, Mapper<A, Validated<B>> f) {
		return Functions.compose(new Mapper<Validated<B>, Validated<B>>() {
			@Override
			public Validated<B> apply(Validated<B> result) {
				return result.addError(msg);
			}
		}, f);
	}

	public static Logged<OEmbedCore> parse(final Map<String, String> params) {
		Validated<URL> authorUrlResult = parseUrl(params, "author_url");
		Validated<URL> providerUrlResult = parseUrl(params, "provider_url");

		// Maps.getOptional supplies the raw text as a Maybe, and flatMap hands any present value
		// to longParser.
		Validated<Long> cacheAgeResult = Validated.of(Maps.getOptional(params, "cache_age"))
				.flatMap(wrapLookup("Invalid Cache Age:", NumberParser.longParser));

		Validated<Thumbnail> thumbnailResult = Thumbnail.parse(params);

		// Gather all this info up
		Maybe<String> title = Maps.getOptional(params, "title");
		// The title and names are taken as raw strings with no checks, so they add nothing to the
		// log.
		Maybe<String> authorName = Maps.getOptional(params, "author_name");
		Maybe<URL> authorUrl = authorUrlResult.value();
		Maybe<String> providerName = Maps.getOptional(params, "provider_name");
		Maybe<URL> providerUrl = providerUrlResult.value();
		Maybe<Long> cacheAge = cacheAgeResult.value();
		Maybe<Thumbnail> thumbnail = thumbnailResult.value();

		final OEmbedCore core = new OEmbedCore(title, authorName, authorUrl, providerName, providerUrl, cacheAge, thumbnail);

		// Log order is fixed: author URL errors, then provider URL, cache age and thumbnail.
		final List<String> logs = ListConcat.concat(
				authorUrlResult.getErrors(),
				providerUrlResult.getErrors(),
				cacheAgeResult.getErrors(),
				thumbnailResult.getErrors()
		);

		return Logged.withLog(core, logs);
	}

	/**
	 * Also used by PhotoEmbed for its url field; the key is read as a Maybe, and any present text
	 * goes to UrlUtils.parseUrlFunction with "Invalid URL:" attached.
	 */
	public static Validated<URL> parseUrl(Map<String, String> params, String name) {
		return Validated.of(Maps.getOptional(params, name)).flatMap(wrapLookup("Invalid URL:", UrlUtils.parseUrlFunction));
	}


	@Override
	public final String toString() {
		return "Core{\n"
				+ describe(title, "title") + ", "
				+ describe(authorName, "author name") + ", "
				+ describe(authorUrl, "author URL") +'\n'
				+ describe(providerName, "provider name") + ", "
				+ describe(providerUrl, "provider URL") + ", "
				+ describe(cacheAge, "cache age") + '\n'
				+ describe(thumbnail, "thumbnail")
				+ "\n}";
	}

	/**
	 * Prints name=value for a present Maybe and "no " plus the name otherwise; for example, an
	 * absent cacheAge renders as "no cache age".
	 */
	private static String describe(Maybe<?> value, String name) {
		return value.isPresent() ? (name + '=' + value.getOrDie()) : ("no " + name);
	}

	@Override
	public final boolean equals(Object o) {
		// Anything that is not an OEmbedCore (including null) is never equal.
		if (!(o instanceof OEmbedCore)) {
			return false;
		}
		OEmbedCore core = (OEmbedCore) o;

		OEmbedCore a = this;
		// Compares all seven fields, the same set that hashCode hashes.
		return a.title.equals(core.title)
				&& a.authorName.equals(core.authorName)
				&& a.authorUrl.equals(core.authorUrl)
				&& a.providerName.equals(core.providerName)
				&& a.providerUrl.equals(core.providerUrl)
				&& a.cacheAge.equals(core.cacheAge)
				&& a.thumbnail.equals(core.thumbnail);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(title, authorName, authorUrl, providerName, providerUrl, cacheAge, thumbnail);
	}
}
