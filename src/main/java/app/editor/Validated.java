package app.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A Maybe value paired with a log of accumulated errors.
 */
public final class Validated<A> implements Iterable<A> {
    /**
     * The value together with its accumulated error log.
     */
    final Logged<Maybe<A>> result;

    private Validated(Logged<Maybe<A>> result) {
        this.result = result;
    }

    /**
     * Gets the value of this Validated.
     *
     * @return the value
     */

    public final Maybe<A> value() {
        return result.getValue();
    }

    /**
     * Gets the list of errors accumulated by this Validated.
     *
     * @return the accumulated errors
     */

    public final List<String> getErrors() {
        return result.getLog();
    }

    /**
     * Gets the internal log data.
     *
     * @return the log data.
     */
    public final Logged<Maybe<A>> getResult() {
        return result;
    }

    /**
     * Gets the value of this validated, passing any errors to a reporter before doing so.
     *
     * It's the caller's responsibility to ensure the errors are actually printed or otherwise logged.
     *
     * @param reporter a callback to handle error reporting
     * @return the value
     */

    public final Maybe<A> reportErrors(ConsumerThunk<Collection<String>> reporter) {
        reporter.accept(result.getLog());
        return value();
    }

    private <B> B foldWithErrors(
            BiMapper<List<String>, A, B> combiner, Mapper<List<String>, B> onEmpty) {
        List<String> log = result.getLog();
        // Present values are combined with the current log; empty values receive the log alone, so
        // no branch drops errors.
        return value().fold(Functions.curryBi(combiner, log), Functions.bindSupplier(onEmpty, log));
    }

    /**
     * Maps a function over a value in the Validated.
     *
     * @param mapper the function to map
     * @return the produced Validated
     */
    public final <B> Validated<B> map(final Mapper<A, B> mapper) {
        // The log is carried over unchanged whether or not the value is present.
        return ofWithErrors(value().map(mapper), result.getLog());
    }

    /**
     * Maps a Logged-valued function over a value in the Validated.
     *
     * Produces a Validated with all the errors accumulated before and in the mapped result.
     *
     * @param mapper the function to map
     * @return the Validated yielded by the combined map operation.
     */

    public final <B> Validated<B> flatMapValidated(final Mapper<A, Logged<B>> mapper) {
        return foldWithErrors(new BiMapper<List<String>, A, Validated<B>>() {

            public final Validated<B> apply(List<String> accumulatedLog, A a) {
                // Earlier errors go before the ones produced by the mapper, keeping the log in
                // chronological order.
                return fromResult(mapper.apply(a).prependLog(accumulatedLog));
            }
        }, new Mapper<List<String>, Validated<B>>() {
            public final Validated<B> apply(List<String> accumulatedLog) {
                return emptyWithErrors(accumulatedLog);
            }
        });
    }

    /**
     * Folds a function over a Validated, given access to all of the current errors.
     *
     * Produces a Validated containing the result of the combination over the current value,
     * or an empty Validated with the current errors.
     *
     * @param combiner the function to combine the values.
     * @return the Validated produced by the combination function.
     */
    public final <B> Validated<B>
    flatMapWithErrors(BiMapper<List<String>, A, Validated<B>> combiner) {
        return foldWithErrors(combiner, new Mapper<List<String>, Validated<B>>() {
            public final Validated<B> apply(List<String> errors) {
                return emptyWithErrors(errors);
            }
        });
    }

    /**
     * Maps a Validated-valued function over a Validated, flattening its log.
     *
     * @param mapper the mapping function
     * @return the flattened Validated
     */
    public final <B> Validated<B> flatMap(final Mapper<A, Validated<B>> mapper) {
        return foldWithErrors(new BiMapper<List<String>, A, Validated<B>>() {
            public final Validated<B> apply(List<String> log, A a) {
                // The outer log is placed before the inner Validated's errors, so the result holds
                // both, outer first.
                return mapper.apply(a).replaceErrors(log);
            }
        }, new Mapper<List<String>, Validated<B>>() {
            public final Validated<B> apply(List<String> live) {
                return emptyWithErrors(live);
            }
        });
    }

    /**
     * Maps a Maybe-valued function over a Validated.
     *
     * @param mapper the mapping function
     * @return the mapped Validated
     */
    public final <B> Validated<B> flatMapMaybe(final Mapper<A, Maybe<B>> mapper) {
        return foldWithErrors(new BiMapper<List<String>, A, Validated<B>>() {
            public final Validated<B> apply(List<String> errors, A involved) {
                // A none from the mapper empties the result but keeps the accumulated errors.
                return ofWithErrors(mapper.apply(involved), errors);
            }
        }, new Mapper<List<String>, Validated<B>>() {
            public final Validated<B> apply(List<String> errors) {
                return emptyWithErrors(errors);
            }
        });
    }

    /**
     * Adds to the existing log with some new strings.
     *
     * @param errors the errors to add
     * @return the new Validated
     */

    public final Validated<A> addErrors(List<String> errors) {
        // New errors go after the existing ones.
        return wrap(result.appendLog(errors));
    }

    /**
     * Prepends the provided errors to the existing log.
     *
     * @param errors the errors to prepend
     * @return the new Validated
     */
    public final Validated<A> replaceErrors(List<String> errors) {
        return wrap(result.prependLog(errors));
    }

    /**
     * Prepends a single error to the existing log if the current value is empty.
     *
     * @param error the error to add
     * @return the updated Validated
     */
    public final Validated<A> addError(String error) {
        // Present value: an empty list is prepended and the log is unchanged. Empty value: the
        // error goes to the front of the log.
        return replaceErrors(value().or(Collections.<String>emptyList(), Arrays.asList(error)));
    }

    /**
     * Appends the first error if the current value is present, or the second one if it is empty.
     *
     * @param first the error used when a value is present
     * @param second the error used when the value is empty
     * @return the new Validated containing the chosen error
     */
    public final Validated<A> addErrorPair(String first, String second) {
        return withErrors(Arrays.asList(first), Arrays.asList(second));
    }

    private Validated<A> withErrors(List<String> first, List<String> second) {
        // The first list is chosen when a value is present and the second when it is empty; the
        // choice is then appended.
        return addErrors(value().or(first, second));
    }

    /**
     * Appends a single error to the log if the Validated has no value.
     *
     * @param error the error
     * @return the Validated, with the error appended if its value is empty.
     */
    public final Validated<A> withError(String error) {
        return withErrors(Collections.<String>emptyList(), Arrays.asList(error));
    }

    /**
     * If a value is present, appends the error message produced from it to the log.
     * Otherwise leaves the log as it is.
     *
     * @param predicate the function producing the error message
     * @return the Validated.
     */
    public final Validated<A> checkError(Mapper<A, String> predicate) {
        // With a value present, the predicate's message becomes a one-item list appended to the
        // log; with none, an empty list is appended.
        return addErrors(value().fold(Functions.compose(Lists.<String>singletonFunction(), predicate),
                Wrappers.constantSupplier(Collections.<String>emptyList())));
    }

    /**
     * Use a predicate to filter out a value and add errors to a Validated.
     *
     * @param predicate the predicate to apply
     * @return the new Validated
     */
    public final Validated<A> filterValidated(final Mapper<A, Logged<Boolean>> predicate) {
        return flatMap(new Mapper<A, Validated<A>>() {
            public final Validated<A> apply(A a) {
                Logged<Boolean> result = predicate.apply(a);
                // The predicate's log is added even when it rejects the value, so a rejection can
                // explain itself.
                return ofWithErrors(result.getValue() ?
                        value() : Maybe.<A>empty(),
                        result.getLog());
            }
        });
    }

    /**
     * Use a predicate to filter out a value from a Validated.
     *
     * @param predicate the predicate to apply
     * @return the new Validated
     */

    public final Validated<A> filter(final Mapper<A, Boolean> predicate) {
        return flatMap(new Mapper<A, Validated<A>>() {
            public final Validated<A> apply(A a) {
                // The value is already known to be present here; filter turns it into none when
                // the predicate fails.
                return of(value().filter(predicate));
            }
        });
    }

    /**
     * Gets an iterator for this Validated.
     *
     * @return the iterator
     */
    public final Iterator<A> iterator() {
        return value().iterator();
    }

    /**
     * Returns the validation in human-readable form.
     * You probably shouldn't parse this.
     *
     * @return the human-readable form
     */
    @Override
    public final String toString() {
        // The output format can change at any time; callers should read value and errors through
        // the accessors instead.
        return "Loptional{" + result + '}';
    }

    /**
     * Combines a list of Validateds into a Validated containing a list of their values,
     * with the errors of all of them accumulated in order. Empty if any of them is empty.
     *
     * @param all the Validateds to combine
     * @return a Validated containing the combined results
     */
    public static <T> Validated<List<T>> sequence(List<Validated<T>> all) {
        List<String> errors = new LinkedList<String>();
        for (Validated<T> v : all) {
            // Errors from every element are gathered before any check for emptiness, so an early
            // empty element never hides later errors.
            errors.addAll(v.result.getLog());
        }

        List<T> result = new LinkedList<T>();
        for (Validated<T> v : all) {
            if (v.value().isEmpty()) {
                // Stops at the first empty element, yet the result still carries the full error
                // list built above.
                return ofWithErrors(Maybe.<List<T>>empty(), errors);
            } else {
                result.add(v.value().getOrDie());
            }
        }

        return ofValueWithErrors(result, errors);
    }

    public static <A, B> Validated<List<B>> mapAll(Validated<List<A>> input, final Mapper<A, B> mapper) {
        return input.map(new Mapper<List<A>, List<B>>() {
            @Override
            public List<B> apply(List<A> as) {
                return Lists.mapList(mapper, as);
            }
        });
    }

    public final <B> Validated<Pair<A, B>> zipPair(Validated<B> other) {
        // The pair needs both values present; logs follow the rules of zip.
        return zip(this, other, new PairOf());
    }

    /**
     * Checks if the Validated's value is present.
     *
     * @return true if the Validated's value is present, false if not
     */
    public final boolean isPresent() {
        return value().isPresent();
    }

    /**
     * Checks if the Validated's value is empty.
     *
     * @return true if the Validated's value is empty, false if not
     */
    public final boolean isEmpty() {
        return value().isEmpty();
    }

    /**
     * Gets the Validated's value, or a fallback if it's empty.
     *
     * @param fallback the fallback
     * @return the Validated's value, or the fallback if it's empty.
     */
    public final A orElse(A fallback) {
        // The fallback is evaluated eagerly, before the value is known to be empty.
        return value().orGet(Wrappers.constantSupplier(fallback));
    }

    /**
     * Binds a Validated-valued function over a Maybe using a Validated.
     *
     * @param mapper the function to bind
     * @param maybe  the initial optional value
     * @return a Validated representing the result of lifting the function into the Validated monad
     */
    public static <A, B> Validated<B> bindMaybe(final Mapper<A, Validated<B>> mapper, Maybe<A> maybe) {
        // Starts with an empty log, so only the mapper's errors end up in the result.
        return wrap(Logged.pure(maybe)).flatMap(mapper);
    }

    /**
     * Creates a Validated wrapping a Maybe, with an error appended if the Maybe is empty.
     *
     * @param result the wrapped value
     * @param error the error to set
     * @return the Validated
     */
    public static <T> Validated<T> ofMaybeWithError(Maybe<T> result, String error) {
        // The error is recorded only when result is empty.
        return wrap(Logged.pure(result)).withError(error);
    }

    /**
     * Creates a Validated wrapping the provided Maybe and no accumulated errors.
     *
     * @param value the wrapped value
     * @return the new Validated
     */
    public static <A> Validated<A> of(Maybe<A> value) {
        return wrap(Logged.pure(value));
    }

    /**
     * Creates a Validated with a value and a single error.
     *
     * @param value the value to wrap
     * @param error the error to set
     * @return the Validated
     */
    public static <A> Validated<A> ofWithError(Maybe<A> value, String error) {
        return wrap(Logged.withMessage(value, error));
    }

    /**
     * Creates a Validated with some value and accumulated errors.
     *
     * @param value  the initial value
     * @param errors the existing errors
     * @return the new Validated
     */
    public static <A> Validated<A> ofWithErrors(Maybe<A> value, List<String> errors) {
        return wrap(Logged.withLog(value, errors));
    }

    /**
     * Creates a Validated from a value-log pair.
     *
     * @param result the log
     * @return the new Validated.
     */
    public static <A> Validated<A> fromResult(Logged<A> result) {
        // The logged value is always wrapped as present, even if it is null.
        return wrap(result.map(Maybe.<A>someFunction()));
    }

    /**
     * Creates an empty Validated with no logged errors.
     *
     * @return the empty Validated
     */
    public static <T> Validated<T> empty() {
        return wrap(Logged.pure(Maybe.<T>empty()));
    }

    /**
     * Creates an empty Validated with an accumulated single error.
     *
     * @param onlyError the only accumulated error
     * @return the empty Validated
     */
    public static <T> Validated<T> emptyWithError(String onlyError) {
        return ofWithError(Maybe.<T>empty(), onlyError);
    }

    /**
     * Creates an empty Validated with some errors logged.
     *
     * @param errors the existing errors
     * @return the empty Validated
     */
    public static <T> Validated<T> emptyWithErrors(List<String> errors) {
        return ofWithErrors(Maybe.<T>empty(), errors);
    }

    /**
     * Creates a validated with value present and no errors.
     *
     * @param value the value to store
     * @return the new Validated.
     */
    public static <T> Validated<T> ofValue(T value) {
        return wrap(Logged.pure(Maybe.some(value)));
    }

    /**
     * Creates a Validated with a wrapped present value and an error message.
     *
     * @param value the value to wrap
     * @param error the error to set
     * @return the Validated
     */
    public static <T> Validated<T> ofValueWithError(T value, String error) {
        return ofWithError(Maybe.some(value), error);
    }

    /**
     * Creates a validated with value present and the given errors.
     *
     * @param value the value to store
     * @param errors the existing errors
     * @return the new Validated.
     */
    public static <T> Validated<T> ofValueWithErrors(T value, List<String> errors) {
        return ofWithErrors(Maybe.some(value), errors);
    }

    /**
     * Creates an empty Validated from a throwable, using the throwable's description as the initial error
     *
     * @param throwable the throwable to describe
     * @return a Validated describing the throwable as its only error.
     */
    public static <T> Validated<T> fromThrowable(Throwable throwable) {
        // The throwable itself is discarded; only its text description is kept.
        return ofWithError(Maybe.<T>empty(), ExceptionText.describe(throwable));
    }

    /**
     * Creates a unit Validated with an error.
     *
     * @param error the error state
     * @return the new Validated
     */
    public static Validated<Unit> errorOnly(String error) {
        // Carries a present Unit value, so the error is recorded without making the result empty.
        return ofValueWithError(Unit.INSTANCE, error);
    }

    /**
     * Creates a Validated from a nullable value, with an error appended if it is null.
     *
     * @param nullable the value to wrap
     * @param error    the error to set
     * @return the Validated
     */
    public static <T> Validated<T> ofNullableWithError(T nullable, String error) {
        // The error is added only when nullable is null.
        return wrap(Logged.pure(Maybe.ofNullable(nullable))).withError(error);
    }


    /**
     * Creates an empty/present Validated depending on nullabilty.
     *
     * @param nullable the nullable thingie
     * @return the new Validated
     */
    public static <T> Validated<T> ofNullable(T nullable) {
        return wrap(Logged.pure(Maybe.ofNullable(nullable)));
    }

    /**
     * Zips two Validated objects into a combined Validated containing the result
     * of calling a function over both of their values.
     *
     * Log results are accumulated.
     *
     * @param first        the first Validated
     * @param second       the second Validated
     * @param combinerFunc the function to map over the values
     * @return the combined Validated
     */
    public static <A, B, C> Validated<C> zip(
            final Validated<A> first,
            final Validated<B> second,
            final BiMapper<A, B, C> combinerFunc) {
        // When first is empty, second is never examined and its errors are lost; when first is
        // present, first's errors come before second's.
        return first.flatMap(new Mapper<A, Validated<C>>() {
            public final Validated<C> apply(final A a) {
                return second.map(new Mapper<B, C>() {
                    public final C apply(B b) {
                        return combinerFunc.apply(a, b);
                    }
                });
            }
        });
    }

    /**
     * Zips three Validated objects into a combined Validated containing the result
     * of calling a function over all their values.
     *
     * @param first        the first Validated
     * @param second       the second Validated
     * @param third        the third Validated
     * @param combinerFunc the function to map over the values
     * @return the combined Validated
     */

    public static <A, B, C, D> Validated<D>
    zip3(
            final Validated<A> first,
            final Validated<B> second,
            final Validated<C> third,
            final TriMapper<A, B, C, D> combinerFunc) {
        return first.flatMap(new Mapper<A, Validated<D>>() {
            public final Validated<D> apply(final A a) {
                // The first value is bound into the combiner, and the rest is handled by the
                // two-argument zip.
                return zip(second, third, Functions.bindTri(combinerFunc, a));
            }
        });
    }

    private static <A> Validated<A> wrap(Logged<Maybe<A>> logged) {
        return new Validated<A>(logged);
    }

    /**
     * Compares the values and logs of two Validateds.
     */
    @Override
    public final boolean equals(Object o) {
        // The cast is unchecked; values are compared with default equality, and logs are compared
        // together with them.
        return o instanceof Validated &&
                new Equality<Validated<A>>() {
                    final Equality<A> equality = Equalities.defaultEquality();
                    final Equality<Maybe<A>> maybeEquality = Maybe.maybeEquality(equality);

                    @Override
                    public final boolean isEqual(Validated<A> left, Validated<A> right) {
                        return Logged.equalityOf(maybeEquality).isEqual(left.result, right.result);
                    }
                }.isEqual(this, (Validated<A>) o);
    }
}
