/*
 * Immutable two-element tuple with accessor mappers, mapping of the first element, and value-based
 * equals, hashCode and toString.
 */
package app.editor;

public final class Pair<A, B> {
	public final A first;
	public final B second;
	private Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public <C> Pair<C, B> map(final Mapper<A, C> fn) {
		// Only the first element is transformed; the second is carried over unchanged.
		return of(fn.apply(first), second);
	}

	public static <A, B> Pair<A, B> of(A a, B b) {
		return new Pair<A, B>(a, b);
	}

	public static <A, B> Mapper<Pair<A, B>, A> firstFunction() {
		return new Mapper<Pair<A, B>, A>() {
			@Override
			public A apply(Pair<A, B> abPair) {
				return abPair.first;
			}
		};
	}

	public static <A, B> Mapper<Pair<A, B>, B> secondFunction() {
		return new Mapper<Pair<A, B>, B>() {
			@Override
			public B apply(Pair<A, B> input) {
				return input.second;
			}
		};
	}

	@SuppressWarnings("unchecked")
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) return false;

		// Both equalities reject null, so comparing pairs that hold a null throws
		// IllegalArgumentException instead of returning false.
		final EqualityTest firstEquality = Equalities.natural();
		final EqualityTest secondEquality = Equalities.natural();

		EqualityTest<Pair<A, B>> equality = new EqualityTest<Pair<A, B>>() {
			@Override
			public boolean equal(Pair<A, B> a, Pair<A, B> b) {
				return firstEquality.equal(a.first, b.first) && secondEquality.equal(a.second, b.second);
			}
		};

		return equality.equal(this, ((Pair<A, B>) obj));
	}

	public int hashCode() {
		// Combines the hashes as 31 * first + second, so (x, y) and (y, x) usually differ. A null
		// element throws NullPointerException.
		return 31 * first.hashCode() + second.hashCode();
	}

	public String toString() {
		return "(" + first + "," + second + ")";
	}
}
