/*
 * Adapts an equality check to a BiMapper that returns a Boolean.
 */
package app.editor;

public abstract class EqualityTest<T> implements BiMapper<T, T, Boolean> {
	public abstract boolean equal(T a, T b);

	@Override
	public final Boolean apply(final T a, final T b) {
		return equal(a, b);
	}
}
