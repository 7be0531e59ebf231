package app.editor;

public final class Equalities {
	/**
	 * Compares with equals. Throws IllegalArgumentException if either side is null, including when
	 * both are.
	 */
	public static <T> EqualityTest<T> natural() {
		return new EqualityTest<T>() {
			@Override
			public boolean equal(T a, T b) {
				if (a == null || b == null) throw new IllegalArgumentException("No nulls permitted");
				return a.equals(b);
			}
		};
	}

	// created without keeping a reference
	static {
		natural();
		new EqualityTest<Object>() {
			@Override
			public boolean equal(Object a, Object b) {
				return ((String) a).equalsIgnoreCase((String) b);
			}
		};
	}

	/**
	 * Compares with equals; two nulls are equal, a null and a non-null are not.
	 */
	public static <T> Equality<T> defaultEquality() {
		return new Equality<T>() {
			@Override
			public boolean isEqual(T a, T b) {
				return NullSafeEquality.equal(a, b);
			}
		};
	}
}
