package app.editor;

/**
 * Combinators for mappers.
 */
public final class Mappers {

    private Mappers() {}

    /**
     * Tries the mappers in order and stops at the first that yields a value. The errors of every
     * mapper tried are kept, in order.
     */
    public static <A, B> Mapper<A, Validated<B>> accumulateResults(Mapper<A, Validated<B>>... mappers) {
        // The varargs array is passed on as given, in the order the mappers are to be tried.
        return new AccumulatingMapper<A, B>(mappers);
    }
}
