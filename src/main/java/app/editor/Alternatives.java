/*
 * Builds mappers that try alternative mappers on the same input. firstSome keeps the first present
 * Maybe, and accumulateResults hands off to AccumulatingMapper so that errors are kept as well.
 */
package app.editor;

public final class Alternatives {
    public static <A, B> Mapper<A, Maybe<B>> firstSome(final Mapper<A, Maybe<B>>... mappers) {
        return new Mapper<A, Maybe<B>>() {
            public final Maybe<B> apply(A input) {
                Mapper[] all = mappers;
                int count = all.length;
                for (int i = 0; i < count; i++) {
                    Mapper<A, Maybe<B>> mapper = all[i];
                    Maybe<B> result = (Maybe) mapper.apply(input);
                    if (result.isPresent()) {
                        return result;
                    }
                }
                // Reached when every mapper returned empty, or when no mappers were given.
                return Maybe.empty();
            }
        };
    }

    public static <A, B> Mapper<A, Validated<B>> accumulateResults(final Mapper<A, Validated<B>>... mappers) {
        return new AccumulatingMapper(mappers);
    }
}
