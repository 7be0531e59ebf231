/*
 * Builds Boolean-valued Mappers used as predicates: negation, reference and equals checks, and
 * short-circuit or/and combinations. It also provides two ready-made parsers that read any
 * object's toString as a flag.
 */
package app.editor;

public final class EnumSupport {
	public static <T> Mapper<T, Boolean> not(final Mapper<T, Boolean> fn) {
		return new Mapper<T, Boolean>() {
			@Override
			public Boolean apply(final T t) {
				return !fn.apply(t);
			}
		};
	}

	public static <A> Mapper<A, Boolean> sameAs(final A obj) {
		return new Mapper<A, Boolean>() {
			public Boolean apply(final A input) {
				// Compares references, so two equal but distinct objects give false.
				return obj == input;
			}
		};
	}

	public static <T> Mapper<T, Boolean> equalTo(final T obj) {
		return new Mapper<T, Boolean>() {
			public Boolean apply(final T input) {
				return input.equals(obj);
			}
		};
	}

	public static <T> Mapper<T, Boolean> or(final Mapper<T, Boolean> f1, final Mapper<T, Boolean> f2) {
		return new Mapper<T, Boolean>() {
			public Boolean apply(final T input) {
				// Short-circuits, so f2 is not called when f1 already returns true.
				return f1.apply(input) || f2.apply(input);
			}
		};
	}

	public static <T> Mapper<T, Boolean> and(final Mapper<T, Boolean> f1, final Mapper<T, Boolean> f2) {
		return new Mapper<T, Boolean>() {
			public Boolean apply(final T input) {
				return f1.apply(input) && f2.apply(input);
			}
		};
	}

	public static final Mapper<Object, Boolean> parseBoolean = new Mapper<Object, Boolean>() {
		public Boolean apply(final Object input) {
			// Only the text "true", in any case, gives true; "yes" or "1" give false.
			return Boolean.parseBoolean(input.toString());
		}
	};

	/**
	 * A contenteditable value is editable unless it reads "false", in any case.
	 */
	public static final Mapper<Object, Boolean> EDITABLE_PREDICATE = new Mapper<Object, Boolean>() {
		public Boolean apply(final Object value) {
			// So "no", "0" or "false " with a trailing space all count as editable.
			return !"false".equalsIgnoreCase(value.toString());
		}
	};
}
