package app.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List helpers.
 */
public final class Lists
{
    @SuppressWarnings("unchecked")
    public static <T> List<T> concat(List<T> first, List<T> second)
    {
        final List newList = new ArrayList(first.size() + second.size());
        newList.addAll(first);
        newList.addAll(second);
        return newList;
    }

    /**
     * Functions over lists. Each returns a new list and leaves its arguments unchanged.
     */
    private Lists() {}

    /** Applies the mapper to every item, in order. */
    public static <A, B> List<B> mapList(Mapper<A, B> mapper, Collection<A> items) {
        final List<B> result = new ArrayList<B>(items.size());
        for (A item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    /** Applies the mapper to every item of every inner list, keeping the nesting. */
    public static <A, B> List<List<B>> mapNestedLists(Mapper<A, B> mapper, List<List<A>> lists) {
        final List<List<B>> result = new ArrayList<List<B>>(lists.size());
        for (List<A> list : lists) {
            result.add(mapList(mapper, list));
        }
        return result;
    }

    /** Applies the mapper to every item and keeps the present results, in order. */
    public static <A, B> List<B> flatMapAll(Mapper<A, Maybe<B>> mapper, Collection<A> items) {
        final List<B> result = new ArrayList<B>(items.size());
        for (A item : items) {
            result.addAll(mapper.apply(item).toList());
        }
        return result;
    }

    /** A function that makes the list with source and maps every item of it. */
    public static <U, A, B> Mapper<U, List<B>> composeListMap(final Mapper<A, B> mapper, final Mapper<U, List<A>> source) {
        return new Mapper<U, List<B>>() {
            public final List<B> apply(U input) {
                return mapList(mapper, source.apply(input));
            }
        };
    }

    /**
     * Validates every item. The values of the valid items are kept, in order, and the errors of
     * all items are gathered in the log.
     */
    public static <A, B> Logged<List<B>> collectWriters(Mapper<A, Validated<B>> validator, Collection<A> items) {
        final List<B> values = new ArrayList<B>(items.size());
        final List<String> errors = new ArrayList<String>();
        for (A item : items) {
            final Validated<B> result = validator.apply(item);
            errors.addAll(result.getErrors());
            values.addAll(result.value().toList());
        }
        return Logged.withLog(values, errors);
    }
}
