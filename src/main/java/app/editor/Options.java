/*
 * Helpers that drop empty Maybe values and keep the present ones in iteration order.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Options {
    public static <A> Collection<A> flatten(Collection<Maybe<A>> values) {
        return flattenToList(values);
    }

    public static <A> List<A> flattenToList(Collection<Maybe<A>> values) {
        final List<A> result = new ArrayList();
        Consumer<A> accumulate = new Consumer<A>() {
            @Override
            public final void accept(A elem) {
                result.add(elem);
            }
        };
        for (Maybe<A> value : values) {
            // ifPresent calls the consumer only for present values, so empty ones add nothing.
            value.ifPresent(accumulate);
        }
        return result;
    }

    public static <A, B> List<Pair<A, B>> expandOptionPairs(List<Pair<A, Maybe<B>>> pairs) {
        List<Pair<A, B>> retList = new ArrayList();
        for (Pair<A, Maybe<B>> elem : pairs) {
            // Iterating a Maybe yields zero or one value, so pairs whose second is empty are
            // dropped: (a, some x), (b, empty) gives [(a, x)].
            for (B secondValue : elem.second) {
                retList.add(Pair.of(elem.first, secondValue));
            }
        }
        return retList;
    }
}
