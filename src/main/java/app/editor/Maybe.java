package app.editor;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A Maybe. Represents whether or not a value exists. A Maybe can be:
 *
 * * A some, a Maybe containing an actual value.
 * * A none, a Maybe containing nothing at all.
 *
 */
public abstract class Maybe<T> implements Iterable<T> {
    /**
     * Private constructor, so the nested Some, LazySome, None and Failure types are the only
     * subclasses.
     */
    private Maybe() {
    }

    /**
     * Lifts a function into the Maybe monad.
     *
     * Compare with Maybe.map.
     *
     * @param mapper the function to lift
     * @return the function, lifted.
     */
    public static <A, B> Mapper<Maybe<A>, Maybe<B>> lift(final Mapper<A, B> mapper) {
        return new Mapper<Maybe<A>, Maybe<B>>() {
            public final Maybe<B> apply(Maybe<A> optional) {
                return optional.map(mapper);
            }
        };
    }

    public static <A, B> Mapper<Maybe<A>, B> foldFunction(final Mapper<A, B> mapFunc, final B none) {
        return new Mapper<Maybe<A>, B>() {
            public final B apply(Maybe<A> optional) {
                // The none value is evaluated eagerly even when this Maybe is present.
                return optional.mapOr(mapFunc, none);
            }
        };
    }

    /**
     * @param consumer the action to run on a present value
     * @return a consumer that runs the action on the value of a Maybe, if present.
     */
    public static <A> ConsumerThunk<Maybe<A>> ifPresentConsumer(final Mapper<A, Unit> consumer) {
        return new ConsumerThunk<Maybe<A>>() {
            @Override
            public final void accept(Maybe<A> optional) {
                optional.ifPresent(consumer);
            }
        };
    }

    /**
     * @param predicate the predicate to check
     * @return a function wrapping a value in a Maybe that is present only if the value satisfies the predicate.
     */
    public static <T> Mapper<T, Maybe<T>> filterFunction(final Mapper<T, Boolean> predicate) {
        return new Mapper<T, Maybe<T>>() {
            public final Maybe<T> apply(T value) {
                return ofIf(value, predicate.apply(value));
            }
        };
    }

    /**
     * Maps a function over the value of a Maybe, if present.
     *
     * @param mapFunc the mapper
     * @return a Maybe containing the mapped value, or none.
     */
    public abstract <B> Maybe<B> map(Mapper<T, B> mapFunc);

    public abstract <B, C extends Throwable> Maybe<B> mapChecked(ThrowingFunction<T, B, C> mapFunc) throws C;

    /**
     * Selects between two precomputed values by presence; neither value is derived from the
     * contents.
     */
    public abstract <B> B or(B some, B none);

    public abstract <B> B mapOr(Mapper<T, B> mapFunc, B none);

    /**
     * A reduction function. Can be used to reduce a Maybe to a meaningful primitive.
     *
     *
     * @param mapper the mapping function to apply to some
     * @param none a thunk that represents the none case
     * @return the result
     */
    public abstract <B> B fold(Mapper<T, B> mapper, Mapper<Unit, B> none);

    public abstract <B, C extends Throwable> B foldChecked(
            ThrowingFunction<T, B, C> mapper, ThrowingThunkMapper<B, C> none) throws C;

    public abstract <B> Maybe<B> flatMap(final Mapper<T, Maybe<B>> mapFunc);

    public abstract <B> Maybe<B> ifEmpty(Mapper<Unit, Maybe<B>> ifEmpty);

    public abstract T orValue(T value);

    public abstract T orGet(Thunk<T> supplier);

    public abstract T get();

    public abstract <C extends Exception> T getOrThrow(ThrowingThunkMapper<T, C> thrower) throws C;

    public abstract Maybe<T> orElseMaybe(Thunk<Maybe<T>> supplier);

    public abstract Maybe<T> orMaybe(Maybe<T> value);

    public abstract <X extends Exception> T orThrow(final X x) throws X;

    public abstract T orFail(String message);

    public abstract List<T> toList();

    /**
     * Checks if a Maybe contains a value.
     *
     * @return true if it does, false otherwise.
     */
    public abstract boolean isPresent();

    /**
     * Checks if a Maybe is empty.
     *
     * @return whether the Maybe is empty
     */
    public final boolean isEmpty() {
        return !isPresent();
    }

    /**
     * Checks if any value satisfies a given predicate.
     *
     * @param mapFunc the predicate
     * @return true if the value is there and satisfies the predicate.
     */
    public final boolean anyMatch(Mapper<T, Boolean> mapFunc) {
        return mapOr(mapFunc, false);
    }

    /**
     * Checks if no value fails to satisfy a predicate.
     * As such, if there is no value, it is automatically satisfied.
     *
     * @param mapFunc a predicate
     * @return true if the optional is empty or the value satisfies the predicate, or false otherwise.
     */
    public final boolean allMatch(Mapper<T, Boolean> mapFunc) {
        return mapOr(mapFunc, true);
    }

    /**
     * Filters a Maybe to something that satisfies a given predicate.
     *
     * @param predicate the predicate to check
     * @return a Maybe containing a value that satisfies the predicate or nothing otherwise.
     */
    public final Maybe<T> filter(final Mapper<T, Boolean> predicate) {
        return flatMap(new Mapper<T, Maybe<T>>() {
            public final Maybe<T> apply(T value) {
                // Returns this same instance rather than a new Some, which keeps a LazySome lazy.
                return predicate.apply(value) ? Maybe.this : Maybe.<T>empty();
            }
        });
    }

    /**
     * @param other the other Maybe.
     * @return whether this Maybe is equal to the other. Two optionals are only equal if they have a value and
     * their respective values are equal, or if they are both empty.
     *
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Maybe &&
                maybeEquality(Equalities.<T>defaultEquality()).isEqual(this, (Maybe<T>) other);
    }

    /**
     * @param equality an equality to compare two things that may be inside Maybes.
     * @return an equality for Maybes of that type
     */
    public static <T> Equality<Maybe<T>> maybeEquality(final Equality<T> equality) {
        return new Equality<Maybe<T>>() {
            @Override
            public final boolean isEqual(Maybe<T> one, Maybe<T> two) {
                // Two empty Maybes are equal. Otherwise both must be present and their values
                // equal under the supplied equality.
                return one.isEmpty() ? two.isEmpty() :
                        two.isPresent() && equality.isEqual(one.getOrDie(), two.getOrDie());
            }
        };
    }

    /**
     *
     * @return the same constant hash code for every Maybe.
     */
    @Override
    public int hashCode() {
        // Every Maybe has the same hash code, which keeps it consistent with equals; hash
        // collections holding many Maybes therefore degrade to linear lookup.
        return 42;
    }

    /**
     * Sometimes, you have a particular value you can use, but only *if* some condition has a particular value.
     * This modifier allows to make that a bit simpler.
     *
     *
     * @param value a value to wrap in a Maybe
     * @param test a condition to place the value inside of a Maybe.
     * @return a Maybe representing a value that may or may not be present depending on a test.
     * If the test is true, it produces a Maybe containing the value, or an empty value otherwise.
     */
    public static <T> Maybe<T> ofIf(final T value, boolean test) {
        return test ? some(value) : Maybe.<T>empty();
    }

    /**
     * A variant on ofIf that lazily calculates the value of the Maybe.
     *
     * @param nulLazyVal a lazily calculated value.
     * @param test       a condition which, if true, will surround the value in some,
     *                   otherwise the value is never evaluated and an empty Maybe is returned.
     * @param <T>        the type of value inside.
     * @return a Maybe containing the eventually calculated value if true, otherwise the none value.
     */
    public static <T> Maybe<T> ofLazyIf(final Thunk<T> nulLazyVal, boolean test) {
        // The thunk is not run now; it runs again on every access to the value, so results are not
        // cached.
        return test ? new LazySome<T>(nulLazyVal) : Maybe.<T>empty();
    }

    /**
     * Wraps a value that might be null.
     *
     * @param value a nullable value
     * @return a maybe that wraps without a value if the inner value was null, or with a value otherwise.
     */
    public static <T> Maybe<T> ofNullable(T value) {
        // Null becomes none; everything else becomes some.
        return ofIf(value, value != null);
    }

    /**
     * Wraps a value that definitely isn't nullable.
     *
     * @param nullRadiation a non-nullable value
     * @return a Maybe wrapping the non-nullable value.
     */
    public static <T> Maybe<T> some(final T nullRadiation) {
        // No null check is made, so some(null) produces a present Maybe holding null.
        return new Some<T>(nullRadiation);
    }

    /**
     *
     * @return a mapping function to wrap things in optionals
     */
    public static <T> Mapper<T, Maybe<T>> someFunction() {
        return new Mapper<T, Maybe<T>>() {
            public final Maybe<T> apply(T value) {
                return some(value);
            }
        };
    }

    /**
     * @return A mapper to convert a value into an empty optional.
     */
    public static <A, T> Mapper<A, Maybe<T>> emptyFunction() {
        return new Mapper<A, Maybe<T>>() {
            public final Maybe<T> apply(A a) {
                return Maybe.empty();
            }
        };
    }

    /**
     * @return A thunk that supplies an empty optional of a particular type
     */
    public static <T> Thunk<Maybe<T>> emptySupplier() {
        return new Thunk<Maybe<T>>() {
            @Override
            public final Maybe<T> get() {
                return Maybe.empty();
            }
        };
    }

    /**
     * @return A mapper to ignore the existence of a value and return an empty optional of
     * whatever type has been requested.
     */
    public static <A, Y> Mapper<A, Maybe<Y>> emptyFunctionAny() {
        return new Mapper<A, Maybe<Y>>() {
            public final Maybe<Y> apply(A a) {
                return Maybe.empty();
            }
        };
    }

    /**
     * Provides a Maybe without a value.
     *
     * @return the none value.
     */
    public static <T> Maybe<T> empty() {
        // A single shared None instance is returned for every type parameter.
        return none;
    }

    /**
     * One raw None instance serves all element types; this is sound because None never holds a
     * value.
     */
    @SuppressWarnings("unchecked")
    private final static None none = new None();

    /**
     * Wraps an exception, retaining the possibility of failure, but with
     * a representative Exception attached.
     *
     * @param throwable the things that went wrong
     * @return the failure
     */
    public static <T> Maybe<T> failure(Throwable throwable) {
        return new Failure<T>(throwable);
    }

    /**
     * The shared none value, typed as a Maybe of String.
     */
    public static final Maybe<String> emptyString = none;

    /**
     * Gets the value inside a Maybe for use.
     *
     * Note: Throws if it doesn't have anything in it.
     *
     * @return the value inside the maybe
     */
    public T getOrDie() {
        // None throws with this message; Failure overrides this method to rethrow its cause
        // instead.
        return orFail("someOrDie called on none");
    }

    /**
     * Runs one action on the case of some, or runs the other action on the case of none.
     * Serves to structure error handling or recovery when you don't really care about the value.
     *
     * @param best           the action to run on success
     * @param worstCaseCzech a fallback recovery action.
     */
    public final void runOrElse(Mapper<Unit, Unit> best, Mapper<Unit, Unit> worstCaseCzech) {
        // On some, best runs; on none, the fallback runs. Exactly one of the two runs.
        or(best, worstCaseCzech).apply(Unit.INSTANCE);
    }

    public final void consume(Mapper<T, Unit> success, Mapper<Unit, Unit> otherwise) {
        fold(success, otherwise);
    }

    /**
     * Attempts to consume each value inside a Maybe.
     *
     *
     * @param consumer the consuming function.
     */
    public final void ifPresent(Mapper<T, Unit> consumer) {
        fold(consumer, Callbacks.DIRECT);
    }

    /**
     * Executes a callback if the optional is empty.
     *
     * @param action a thunk to run on none.
     */
    public final void onEmpty(ThunkAction action) {
        runOrElse(Callbacks.DIRECT, action);
    }

    /**
     * Attempts to perform an effectful, exceptional action on each of the values inside a Maybe.
     *
     *
     * @param consumer the block to checkedRun.
     * @param <C> the kind of side effect that it might execute.
     * @throws C the Exception that it might throw.
     */
    public final <C extends Throwable> void forEachChecked(ThrowingConsumer<T, C> consumer) throws C {
        foldChecked(consumer, Callbacks.throwingDirect());
    }

    /**
     * Simplifies combining two Maybes.
     *
     * @param mapper the combiner
     * @param first  the first Maybe
     * @param second the second Maybe
     * @return a Maybe that is present if both of the input Maybes are present.
     * The input Maybes are mapped over in order.
     */
    public static <A, B, C> Maybe<C> zip(final Maybe<A> first, final Maybe<B> second, final BiMapper<A, B, C> mapper) {
        return zipMaybe(first, second, mapper);
    }

    public static <A, B, C> C
    zipOr(final Maybe<A> first, final Maybe<B> second, final BiMapper<A, B, C> mapper, C none) {

        // The default none is returned when either input is missing; the mapper runs only when
        // both are present.
        return first.isPresent() && second.isPresent() ? mapper.apply(first.getOrDie(), second.getOrDie()) : none;
    }

    private static <A, B, C> Maybe<C>
    zipMaybe(final Maybe<A> first, final Maybe<B> second, final BiMapper<A, B, C> mapper) {
        return first.isPresent() && second.isPresent()
                ? some(mapper.apply(first.getOrDie(), second.getOrDie())) : Maybe.<C>empty();
    }

    public final <B> Maybe<Pair<T, B>> zipPair(Maybe<B> other) {
        return zipMaybe(this, other, new PairOf());
    }

    /**
     * Behaves as an empty Maybe in every respect, including isPresent and equals; the stored cause
     * surfaces only through getOrDie.
     */
    static final class Failure<T> extends None<T> {
        private final Throwable cause;

        public Failure(Throwable cause) {
            this.cause = cause;
        }

        @Override
        public final T getOrDie() {
            // The stored cause is wrapped, so callers see a RuntimeException whose cause is the
            // original throwable.
            throw new RuntimeException(cause);
        }
    }

    abstract static class SomeBase<T> extends Maybe<T> {

        @Override
        public final <B> Maybe<B> map(Mapper<T, B> mapFunc) {
            return some(mapFunc.apply(getValue()));
        }

        @Override
        public final <B, C extends Throwable> Maybe<B> mapChecked(ThrowingFunction<T, B, C> throwingMapFunc) throws C {
            return some(throwingMapFunc.apply(getValue()));
        }

        @Override
        public final <B> B or(B someFunc, B none) {
            return someFunc;
        }

        @Override
        public final <B> B mapOr(Mapper<T, B> mapFunc, B none) {
            return mapFunc.apply(getValue());
        }

        @Override
        public final <B> B fold(Mapper<T, B> some, Mapper<Unit, B> none) {
            return some.apply(getValue());
        }

        @Override
        public final <B, C extends Throwable> B
        foldChecked(ThrowingFunction<T, B, C> some, ThrowingThunkMapper<B, C> none) throws C {
            return some.apply(getValue());
        }

        @Override
        public final <B> Maybe<B> flatMap(Mapper<T, Maybe<B>> mapFunc) {
            return mapFunc.apply(getValue());
        }

        @Override
        public final <B> Maybe<B> ifEmpty(Mapper<Unit, Maybe<B>> ifEmpty) {
            // On a present value the supplied function is skipped and the result is empty.
            return Maybe.empty();
        }

        @Override
        public final T orValue(T value) {
            return getValue();
        }

        @Override
        public final T orGet(Thunk<T> fallbackFunction) {
            return getValue();
        }

        @Override
        public final Maybe<T> orElseMaybe(Thunk<Maybe<T>> supplier) {
            return this;
        }

        @Override
        public final <C extends Exception> T getOrThrow(ThrowingThunkMapper<T, C> thrower) throws C {
            return getValue();
        }

        @Override
        public final boolean isPresent() {
            return true;
        }

        @Override
        public final T orFail(String message) {
            return getValue();
        }

        @Override
        public final <X extends Exception> T orThrow(final X x) throws X {
            return getValue();
        }

        protected abstract T getValue();

        @Override
        public String toString() {
            return "Optional.some(" + getValue() + ')';
        }

        public Iterator<T> iterator() {
            return Iterators.singleton(getValue());
        }

        /**
         * @return the value inside.
         */
        @Override
        public final T get() {
            return getValue();
        }

        @Override
        public final List<T> toList() {
            return Collections.singletonList(getValue());
        }

        @Override
        public final Maybe<T> orMaybe(Maybe<T> value) {
            return this;
        }
    }

    /**
     * Represents a Maybe containing a present value.
     */
    static final class Some<T> extends SomeBase<T> {
        private final T value;

        public Some(T value) {
            this.value = value;
        }

        @Override
        protected final T getValue() {
            return value;
        }
    }

    static final class LazySome<T> extends SomeBase<T> {
        private final Thunk<T> supplier;

        public LazySome(Thunk<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        protected final T getValue() {
            // Calls the supplier again on each access; a supplier with side effects will repeat
            // them.
            return supplier.get();
        }
    }

    static class None<T> extends Maybe<T> {
        @Override
        public final <B> Maybe<B> map(Mapper<T, B> mapFunc) {
            return empty();
        }

        @Override
        public final <B, C extends Throwable> Maybe<B> mapChecked(ThrowingFunction<T, B, C> mapFunc) throws C {
            return empty();
        }

        @Override
        public final <B> B or(B some, B none) {
            return none;
        }

        @Override
        public final <B> B mapOr(Mapper<T, B> mapFunc, B none) {
            return none;
        }

        @Override
        public final <B> B fold(Mapper<T, B> mapFunc, Mapper<Unit, B> none) {
            return none.apply(Unit.INSTANCE);
        }

        @Override
        public final <B, C extends Throwable> B
        foldChecked(ThrowingFunction<T, B, C> mapFunc, ThrowingThunkMapper<B, C> none) throws C {
            return none.get();
        }

        @Override
        public final <B> Maybe<B> flatMap(Mapper<T, Maybe<B>> mapFunc) {
            return Maybe.empty();
        }

        @Override
        public final <B> Maybe<B> ifEmpty(Mapper<Unit, Maybe<B>> ifEmpty) {
            return ifEmpty.apply(Unit.INSTANCE);
        }

        @Override
        public final T orValue(T value) {
            return value;
        }

        @Override
        public final T orGet(Thunk<T> fallbackFunction) {
            return fallbackFunction.get();
        }

        @Override
        public final T get() {
            // Returns null instead of throwing, unlike getOrDie and orFail.
            return null;
        }

        @Override
        public final Maybe<T> orElseMaybe(Thunk<Maybe<T>> supplier) {
            return supplier.get();
        }

        @Override
        public final Maybe<T> orMaybe(Maybe<T> value) {
            return value;
        }

        @Override
        public final <C extends Exception> T getOrThrow(ThrowingThunkMapper<T, C> thrower) throws C {
            return thrower.get();
        }

        @Override
        public final boolean isPresent() {
            return false;
        }

        @Override
        public final T orFail(String message) {
            throw new RuntimeException(message);
        }

        @Override
        public final List<T> toList() {
            return Collections.emptyList();
        }

        @Override
        public final <X extends Exception> T orThrow(final X x) throws X {
            throw x;
        }

        @Override
        public String toString() {
            return "Optional.none()";
        }

        public Iterator<T> iterator() {
            return Iterators.empty();
        }
    }
}
