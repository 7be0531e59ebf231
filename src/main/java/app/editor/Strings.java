/*
 * Joining helpers. concatAll and concatenator join with an empty delimiter through joinWith. The
 * intersperse methods place a separator made by the mapper between items.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Strings {
    public static final Mapper<List<String>, String> concatenator = new Mapper<List<String>, String>() {
        public final String apply(List<String> list) {
            return Strings.concatAll(list);
        }
    };

    public static String concatAll(List<String> strings) {
        return joinWith("", strings);
    }

    public static <A> List<A> intersperseLists(Mapper<Unit, A> mapper, List<List<A>> lists) {
        List<A> retList = new ArrayList();
        Iterator<List<A>> iter = lists.iterator();
        while (iter.hasNext()) {
            retList.addAll(iter.next());
            if (iter.hasNext()) {
                // The mapper is called once per gap, so each separator can be a new value.
                // [[a],[b,c]] gives [a, sep, b, c], and empty inner lists still get separators, so
                // [[],[b]] gives [sep, b].
                retList.add(mapper.apply(Unit.INSTANCE));
            }
        }
        return retList;
    }

    public static <A> List<A> intersperse(Mapper<Unit, A> mapper, Iterable<A> values) {
        List<A> retList = new ArrayList();
        Iterator<A> iter = values.iterator();
        while (iter.hasNext()) {
            retList.add(iter.next());
            if (iter.hasNext()) {
                // Only gaps get a separator: [x, y] gives [x, sep, y], and a single element gives
                // no separator.
                retList.add(mapper.apply(Unit.INSTANCE));
            }
        }
        return retList;
    }

    public static <T> String joinWith(String delim, Iterable<T> iterable) {
        StringBuilder builder = new StringBuilder();
        Iterator<T> iter = iterable.iterator();
        while (iter.hasNext()) {
            // StringBuilder.append uses String.valueOf, so a null element becomes "null". [1,2,3]
            // joined with ", " gives "1, 2, 3".
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append(delim);
            }
        }
        return builder.toString();
    }
}
