/*
 * Finds enum constants by comparing their label with a name, ignoring case. Results come back as a
 * Maybe, as a fallback value, or through a reusable lookup function.
 */
package app.editor;

/**
 * Lookup of enum constants by their label.
 */
public final class LabeledEnumLookup {
    public static <T extends Enum<T> & Labeled> T valueOfOr(final Class<T> family, final String name, final T fallback) {
        return findConstant(family, name).orValue(fallback);
    }

    public static <T extends Enum<T> & Labeled>
    Mapper<String, Maybe<T>> lookupFactory(final Class<T> family) {
        return new Mapper<String, Maybe<T>>() {
            final public Maybe<T> apply(String name) {
                return findConstant(family, name);
            }
        };
    }

    /**
     * Returns the first constant in declaration order whose label matches. A null name or no match
     * gives empty. Every label must be non-null, because label() is dereferenced before the
     * comparison.
     */
    public static <T extends Enum<T> & Labeled> Maybe<T> findConstant(Class<T> family, String name) {
        if (name == null) {
            return Maybe.empty();
        }
        for (T literal : family.getEnumConstants()) {
            if (literal.label().equalsIgnoreCase(name)) {
                return Maybe.some(literal);
            }
        }
        return Maybe.empty();
    }
}
