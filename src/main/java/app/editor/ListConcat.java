/*
 * Concatenates lists into one new ArrayList. The fixed-arity overloads wrap their arguments in a
 * list and call concatAll.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListConcat {
    public static <A> List<A> concat(List<A> a, List<A> b) {
        return concatAll(Arrays.asList(a, b));
    }

    public static <A> List<A> concat(List<A> a, List<A> b, List<A> c) {
        return concatAll(Arrays.asList(a, b, c));
    }

    public static <A> List<A> concat(List<A> a, List<A> b, List<A> c, List<A> d) {
        return concatAll(Arrays.asList(a, b, c, d));
    }

    /**
     * The inputs are only read. Elements keep argument order, so [1,2] then [3] gives [1,2,3].
     */
    public static <A> List<A> concatAll(List<List<A>> fst) {
        List<A> l = new ArrayList();
        for (List<A> as : fst) {
            l.addAll(as);
        }
        return l;
    }
}
