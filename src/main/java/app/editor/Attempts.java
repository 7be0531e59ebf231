/*
 * Runs functions that may throw and turns the outcome into Either or Maybe values instead of
 * exceptions. tryApply is the only place that catches. attemptLogged sends a caught error to the
 * logger before producing a failed Maybe. withFallback wraps that path in a Mapper whose result
 * goes through orValue(fallback).
 */
package app.editor;

import com.lorvoria.apache.commons.logging.ThrowableConsumer;

public final class Attempts {
    public static <A, B> Mapper<A, B> withFallback(final ThrowingFunction<A, B, Exception> function, final B fallback, final ThrowableConsumer logger) {
        return new Mapper<A, B>() {
            @Override
            public final B apply(A input) {
                return Attempts.attemptLogged(Exception.class, function, input, logger).orValue(fallback);
            }
        };
    }

    public static <B, X extends Throwable> Maybe<B> attempt(Class<X> type, ThrowingThunkMapper<B, X> thunk, ThrowableConsumer logger) {
        // Unit.INSTANCE fills the input slot, so a thunk runs through the same path as a function.
        return attemptLogged(type, thunk, Unit.INSTANCE, logger);
    }

    private static <A, B, X extends Throwable> Maybe<B> attemptLogged(Class<X> type, ThrowingFunction<A, B, X> function, A input, final ThrowableConsumer logger) {
        return tryApply(type, function, input).fold(new Mapper<X, Maybe<B>>() {
            @Override
            public final Maybe<B> apply(X error) {
                logger.apply(error);
                return Maybe.failure(error);
            }
        }, Maybe.someFunction());
    }

    public static <B> Either<Throwable, B> attemptSupplier(Thunk<B> supplier) {
        return tryApply(Throwable.class, Functions.throwingSupplier(supplier), Unit.INSTANCE);
    }

    /**
     * Catches every Throwable, but only one the cast to exceptionType accepts becomes a Left. Any
     * other, such as a RuntimeException when X is IOException, is wrapped in an Error and
     * rethrown.
     */
    private static <A, B, X extends Throwable> Either<X, B> tryApply(Class<X> exceptionType, ThrowingFunction<A, B, X> function, A input) {
        try {
            return Either.right(function.apply(input));
        } catch (Throwable error) {
            try {
                return Either.left(exceptionType.cast(error));
            } catch (ClassCastException e) {
                throw new Error(error);
            }
        }
    }
}
