/*
 * Compares two lists, whose element types may differ, under a caller-supplied equality and records
 * the elements of each that have no partner in the other. difference runs unmatched once in each
 * direction, and equals compares both result lists.
 */
package app.editor;

import java.util.List;

public final class ListDifference<A, B> {
    public final List<B> onlyInSecond;
    public final List<A> onlyInFirst;

    private ListDifference(List<B> onlyInSecond, List<A> onlyInFirst) {
        this.onlyInSecond = onlyInSecond;
        this.onlyInFirst = onlyInFirst;
    }

    public static <A, B> ListDifference<A, B> difference(List<A> listA, List<B> listB, BiMapper<A, B, Boolean> equal) {
        List<B> onlyInB = unmatched(listA, listB, equal);
        List<A> onlyInA = unmatched(listB, listA, Flip.flip(equal));

        return new ListDifference<A, B>(onlyInB, onlyInA);
    }

    /**
     * For a given b, the filter predicate is true when equal(a, b) holds for no a in la, so each b
     * costs a scan of la and duplicates are judged one by one. For A=[1,2] and B=[2,3] under
     * numeric equality, the predicate is true only for 3.
     */
    private static <A, B> List<B> unmatched(final Iterable<A> la, List<B> lb, final BiMapper<A, B, Boolean> equal) {
        return Lists.filter(
            new Mapper<B, Boolean>() {
                @Override
                public Boolean apply(final B b) {
                    return !Predicates.anyMatch(
                        new Mapper<A, Boolean>() {
                            @Override
                            public Boolean apply(A a) {
                                return equal.apply(a, b);
                            }
                        }, la
                    );
                }
            }, lb
        );
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ListDifference) {
            ListDifference other = (ListDifference) o;

            if (onlyInSecond.equals(other.onlyInSecond) && onlyInFirst.equals(other.onlyInFirst))
                return true;
        }

        return false;
    }
}
