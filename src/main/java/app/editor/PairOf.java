/*
 * Raw BiMapper that pairs its two arguments through Pair.of.
 */
package app.editor;

final class PairOf implements BiMapper {
	@Override
	public final Object apply(final Object first, final Object second) {
		return Pair.of(first, second);
	}
}
