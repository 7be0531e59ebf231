/*
 * Pairs up the elements of two or three iterables by position, giving lists of Pair or Triple.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Zips {
    public static <A, B> List<Pair<A, B>> zip(Iterable<A> itA, Iterable<B> itB) {
        List<Pair<A, B>> retList = new ArrayList();
        Iterator<A> iA = itA.iterator();
        Iterator<B> iB = itB.iterator();
        // Stops when the shortest input runs out, so [1,2,3] and [a,b] give [(1,a),(2,b)] and the
        // extra element is never read.
        while (iA.hasNext() && iB.hasNext()) {
            retList.add(Pair.of(iA.next(), iB.next()));
        }
        return retList;
    }

    public static <A, B, C> List<Triple<A, B, C>> zip(Iterable<A> itA, Iterable<B> itB, Iterable<C> itC) {
        List<Triple<A, B, C>> retList = new ArrayList();
        Iterator<A> iA = itA.iterator();
        Iterator<B> iB = itB.iterator();
        Iterator<C> iC = itC.iterator();
        // The same rule holds for three inputs: the result is as long as the shortest iterable.
        while (iA.hasNext() && iB.hasNext() && iC.hasNext()) {
            retList.add(Triple.of(iA.next(), iB.next(), iC.next()));
        }
        return retList;
    }
}
