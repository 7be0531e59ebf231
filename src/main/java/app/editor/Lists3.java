package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class Lists3 {
    public static <T> List<T> plus(Collection<T> collection, T t) {
        // Sized for one extra element so the append never grows the backing array.
        List<T> list = new ArrayList(collection.size() + 1);
        list.addAll(collection);
        list.add(t);
        return list;
    }

    /**
     * Removes only the first equal element; the input list is left untouched.
     */
    public static <T> List<T> without(List<T> list, T t) {
        ArrayList<T> newList = new ArrayList(list);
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

    public static <A> Mapper<A, List<A>> singletonFunction() {
        return new Mapper<A, List<A>>() {
            public final List<A> apply(A a) {
                return Arrays.asList(a);
            }
        };
    }

    /**
     * Stops when the shorter list runs out; surplus elements of the longer one are ignored.
     */
    public static <A, B> void forEachPair(List<A> listA, List<B> listB, BiMapper<A, B, Unit> pairAction) {
        Iterator<A> itA = listA.iterator();
        Iterator<B> itB = listB.iterator();
        while (itA.hasNext() && itB.hasNext()) {
            pairAction.apply(itA.next(), itB.next());
        }
    }

    /**
     * An empty list is accepted, since no element fails the predicate.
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

    public static <A> boolean anyMatch(Mapper<A, Boolean> function, List<A> list) {
        for (A v : list) {
            if (function.apply(v).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Among equal maxima the earliest wins, because a candidate replaces max only when strictly
     * greater.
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

    public static <A, B> List<B> flatMap(Mapper<A, List<B>> mapper, Collection<A> list) {
        List<B> retList = new ArrayList();
        for (A a : list) {
            retList.addAll(mapper.apply(a));
        }
        return retList;
    }

    /**
     * Empty only for an empty input; a one-element list gives a present empty list.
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
     * Example: n = 2 on [a, b, c] gives ([a, b], [c]); n <= 0 puts everything after, n past the
     * end puts everything before.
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
     * State threads left to right: each call sees the state returned by the previous one, and the
     * final state is returned with the mapped list.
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

    public static <A, B, A_, B_> List<Pair<A_, B_>> mapPairs(List<Pair<A, B>> list, Mapper<A, A_> mapperA, Mapper<B, B_> mapperB) {
        List<Pair<A_, B_>> newList = new ArrayList(list.size());
        for (Pair<A, B> elem : list) {
            newList.add(Pair.of(mapperA.apply(elem.first), mapperB.apply(elem.second)));
        }
        return newList;
    }

    public static <A, B, B_> List<Pair<A, B_>> mapSecond(List<Pair<A, B>> list, Mapper<B, B_> mapper) {
        return mapPairs(list, Functions.identity(), mapper);
    }
}
