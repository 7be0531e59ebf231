/*
 * Lazy mapping over iterables, plus two searches that stop at the first hit and return an empty
 * Maybe when nothing matches.
 */
package app.editor;

import java.util.Iterator;

public final class Iterables {
    public static <A, B> Iterable<B> map(Mapper<A, B> function, Iterable<A> iterable) {
        // No element is mapped here; MappedIterable applies the function as each element is read.
        return new MappedIterable(iterable, function);
    }

    public static <T> Maybe<T> findFirst(Mapper<T, Boolean> predicate, Iterable<T> iterable) {
        Iterator<T> iter = iterable.iterator();
        while (iter.hasNext()) {
            T elemnet = iter.next();
            if (predicate.apply(elemnet).booleanValue()) {
                return Maybe.some(elemnet);
            }
        }
        return Maybe.empty();
    }

    public static <A, B> Maybe<B> findFirstSome(Mapper<A, Maybe<B>> mapper, Iterable<A> iterable) {
        Iterator<A> iter = iterable.iterator();
        while (iter.hasNext()) {
            // Unlike findFirst, this returns the mapper's own Maybe, so the mapper both tests and
            // transforms each element.
            Maybe<B> maybe = (Maybe) mapper.apply(iter.next());
            if (maybe.isPresent()) {
                return maybe;
            }
        }
        return Maybe.empty();
    }
}
