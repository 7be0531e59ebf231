/*
 * Static helpers over java.util lists, built on the project's Mapper, BiMapper and TriMapper
 * callbacks and the Maybe, Pair, Logged and Validated holders. Most fill a fresh ArrayList by
 * copying or mapping the input in iteration order. Some return a Mapper that runs such a helper
 * later, so calls can be composed.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class Lists
{
    /**
     * Example: [a, b] and [c] give a new list [a, b, c], sized up front to hold both inputs.
     */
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
        // Capacity equals the input size because exactly one result is added per item.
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
        // The returned mapper calls source and then mapList on every apply, so nothing is computed
        // until it is used.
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
        // Errors are gathered from every item, including items that also yield a value.
        for (A item : items) {
            final Validated<B> result = validator.apply(item);
            errors.addAll(result.getErrors());
            values.addAll(result.value().toList());
        }
        return Logged.withLog(values, errors);
    }

    /**
     * Example: plus([a, b], c) gives a new list [a, b, c].
     */
    public static <T> List<T> plus(Collection<T> collection, T t) {
        List<T> list = new ArrayList(collection.size() + 1);
        list.addAll(collection);
        list.add(t);
        return list;
    }

    public static <T> List<T> without(List<T> list, T t) {
        ArrayList<T> newList = new ArrayList(list);
        // List.remove(Object) drops only the first equal element, so without([a, b, a], a) gives
        // [b, a]. An absent element leaves a plain copy.
        newList.remove(t);
        return newList;
    }

    public static <T> List<T> filter(Mapper<T, Boolean> predicate, List<T> list) {
        List<T> retList = new ArrayList();
        for (T elem : list) {
            if (predicate.apply(elem).booleanValue()) {
                retList.add(elem);
            }
        }
        return retList;
    }

    public static <T> Mapper<List<T>, Boolean> nonEmptyPredicate() {
        return new Mapper<List<T>, Boolean>() {
            public final Boolean apply(List<T> ts) {
                return Boolean.valueOf(!ts.isEmpty());
            }
        };
    }

    /**
     * Arrays.asList gives a fixed-size list, so the lists this mapper returns cannot grow or
     * shrink.
     */
    public static <A> Mapper<A, List<A>> singletonFunction() {
        return new Mapper<A, List<A>>() {
            public final List<A> apply(A a) {
                return Arrays.asList(a);
            }
        };
    }

    /**
     * Walks both lists in step and stops at the end of the shorter one, so extra items of the
     * longer list are never passed.
     */
    public static <A, B> void forEachPair(List<A> listA, List<B> listB, BiMapper<A, B, Unit> pairAction) {
        Iterator<A> itA = listA.iterator();
        Iterator<B> itB = listB.iterator();
        while (itA.hasNext() && itB.hasNext()) {
            pairAction.apply(itA.next(), itB.next());
        }
    }

    /**
     * The returned mapper gives TRUE for an empty list and stops at the first item the predicate
     * rejects.
     */
    public static <A> Mapper<List<A>, Boolean> allOf(final Mapper<A, Boolean> predicate) {
        return new Mapper<List<A>, Boolean>() {
            public final Boolean apply(List<A> as) {
                for (A a : as) {
                    if (!predicate.apply(a).booleanValue()) {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            }
        };
    }

    /**
     * Stops at the first match; an empty list gives false.
     */
    public static <A> boolean anyMatch(Mapper<A, Boolean> function, List<A> list) {
        for (A v : list) {
            if (function.apply(v).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a strictly greater candidate replaces the current maximum, so among equal items the
     * earliest wins. Example: 3, 5, 5 under numeric ordering returns the first 5.
     */
    public static <A> Maybe<A> maxBy(List<A> list, BiMapper<A, A, Ordering> comparator) {
        if (list.isEmpty()) {
            return Maybe.empty();
        }
        Iterator<A> iter = list.iterator();
        A max = iter.next();
        while (iter.hasNext()) {
            A candidate = iter.next();
            if (comparator.apply(candidate, max) == Ordering.GT) {
                max = candidate;
            }
        }
        return Maybe.some(max);
    }

    /**
     * Concatenates the mapper's lists in input order.
     */
    public static <A, B> List<B> flatMap(Mapper<A, List<B>> mapper, Collection<A> list) {
        List<B> retList = new ArrayList();
        for (A a : list) {
            retList.addAll(mapper.apply(a));
        }
        return retList;
    }

    /**
     * Copies before removing index 0, so the caller's list keeps its head. Example: [a, b, c]
     * gives some([b, c]), and [a] gives some([]).
     */
    public static <T> Maybe<List<T>> tail(List<T> list) {
        if (list.isEmpty()) {
            return Maybe.empty();
        }
        List<T> newList = new ArrayList(list);
        newList.remove(0);
        return Maybe.some(newList);
    }

    /**
     * Items at positions below n go to the first list and the rest to the second. Example:
     * splitAt([a, b, c], 2) gives ([a, b], [c]). An n of 0 or less puts everything second; an n at
     * or past the size puts everything first.
     */
    public static <A> Pair<List<A>, List<A>> splitAt(List<A> list, int n) {
        List<A> before = new ArrayList();
        List<A> after = new ArrayList();
        int i = 0;
        for (A a : list) {
            List<A> listToAddTo = i < n ? before : after;
            listToAddTo.add(a);
            i++;
        }
        return Pair.of(before, after);
    }

    /**
     * Threads a state through the items. Each call gets the item, its zero-based index and the
     * state returned by the previous call, starting from initialState. The mapped values come back
     * together with the final state.
     */
    public static <A, B, State> Pair<List<B>, State> mapAccumulate(List<A> list, TriMapper<A, Integer, State, Pair<B, State>> mapper, State initialState) {
        List<B> newList = new ArrayList(list.size());
        State state = initialState;
        int index = 0;
        for (A a : list) {
            Pair<B, State> result = (Pair) mapper.apply(a, Integer.valueOf(index), state);
            newList.add(result.first);
            state = result.second;
            index++;
        }
        return Pair.of(newList, state);
    }

    /**
     * Maps each pair's first and second parts independently, keeping order.
     */
    public static <A, B, A_, B_> List<Pair<A_, B_>> mapPairs(List<Pair<A, B>> list, Mapper<A, A_> mapperA, Mapper<B, B_> mapperB) {
        List<Pair<A_, B_>> newList = new ArrayList(list.size());
        for (Pair<A, B> elem : list) {
            newList.add(Pair.of(mapperA.apply(elem.first), mapperB.apply(elem.second)));
        }
        return newList;
    }

    /**
     * Only second parts change; first parts pass through the identity mapper.
     */
    public static <A, B, B_> List<Pair<A, B_>> mapSecond(List<Pair<A, B>> list, Mapper<B, B_> mapper) {
        return mapPairs(list, Functions.identity(), mapper);
    }
}
