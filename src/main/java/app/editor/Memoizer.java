/*
 * Caches only the most recent key and result of a Mapper. apply returns the stored result when the
 * key equals the cached one; otherwise it calls the function and replaces the cache.
 */
package app.editor;

public final class Memoizer<A, B> {
	private final Mapper<A, B> function;
	private final SynchronizedValue<Maybe<Pair<A, B>>> cache = SynchronizedValue.of(Maybe.<Pair<A, B>>empty());

	public static <A, B> Memoizer<A, B> memoize(final Mapper<A, B> fn) {
		return new Memoizer<A, B>(fn);
	}

	private Memoizer(final Mapper<A, B> fn) {
		this.function = fn;
	}

	public B apply(final A key) {
		final Maybe<Pair<A, B>> maybeResult = cache.get();

		final Maybe<B> result = maybeResult.flatMap(new Mapper<Pair<A, B>, Maybe<B>>() {
			@Override
			public Maybe<B> apply(final Pair<A, B> pair) {
				// Only one pair is kept, so the keys 1, then 2, then 1 call the function three
				// times.
				if (pair.first.equals(key)) return Maybe.some(pair.second);
				else return Maybe.<B>empty();
			}
		});

		return result.orGet(new Thunk<B>() {
			@Override
			public B get() {
				final B value = function.apply(key);
				cache.set(Maybe.some(Pair.of(key, value)));
				return value;
			}
		});
	}
}
