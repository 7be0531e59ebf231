package app.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A value paired with a log of messages gathered while computing it. Instances are immutable;
 * every operation that adds messages returns a new Logged.
 */
public final class Logged<A> {

    private final A value;

    private final List<String> log;

    private Logged(A value, List<String> log) {
        this.value = value;
        // Every caller passes a list built here or already unmodifiable, so nothing outside can
        // change the log.
        this.log = Collections.unmodifiableList(log);
    }

    public final A getValue() {
        return value;
    }

    public final List<String> getLog() {
        return log;
    }

    /** The log is carried over unchanged. */
    public final <B> Logged<B> map(Mapper<A, B> mapper) {
        return new Logged<B>(mapper.apply(value), log);
    }

    /** The mapper's messages go after this log. */
    public final <B> Logged<B> flatMap(Mapper<A, Logged<B>> mapper) {
        final Logged<B> next = mapper.apply(value);
        // This log goes first, then the mapper's. For example, [a] followed by a result log of [b]
        // gives [a, b].
        return next.prependLog(log);
    }

    public final Logged<A> prependLog(List<String> messages) {
        // The given messages come before the existing log.
        return new Logged<A>(value, join(messages, log));
    }

    public final Logged<A> appendLog(List<String> messages) {
        return new Logged<A>(value, join(log, messages));
    }

    /**
     * Passes the log to the reporter, then gives the value.
     */
    public final A handle(ConsumerThunk<Collection<String>> reporter) {
        // The reporter gets the unmodifiable list, so it cannot add to it.
        reporter.accept(log);
        return value;
    }

    @Override
    public final String toString() {
        return "Logged{" + value + ", " + log + '}';
    }

    public static <A> Logged<A> pure(A value) {
        return new Logged<A>(value, Collections.<String>emptyList());
    }

    public static <A> Logged<A> withMessage(A value, String message) {
        return new Logged<A>(value, Collections.singletonList(message));
    }

    public static <A> Logged<A> withLog(A value, List<String> log) {
        // Copied, so later changes to the caller's list do not reach this log.
        return new Logged<A>(value, new ArrayList<String>(log));
    }

    /**
     * Sorts the entries by their values' natural order; the sort is stable, so entries of equal
     * value keep their order.
     */
    public static <A extends Comparable> List<Logged<A>> sortByValue(List<Logged<A>> entries) {
        final List<Logged<A>> sorted = new ArrayList<Logged<A>>(entries);
        Collections.sort(sorted, new Comparator<Logged<A>>() {
            @SuppressWarnings("unchecked")
            public final int compare(Logged<A> one, Logged<A> two) {
                // Comparable is raw, so a value that cannot be compared with another throws
                // ClassCastException. A null value throws NullPointerException.
                return one.value.compareTo(two.value);
            }
        });
        return sorted;
    }

    /**
     * Maps the value of every entry in the list. The result's log holds the outer log followed by
     * each entry's log, in list order.
     */
    public static <A, B> Logged<List<B>> mapListElements(Mapper<A, B> mapper, Logged<List<Logged<A>>> entries) {
        final List<B> values = new ArrayList<B>(entries.value.size());
        // The outer log comes first, then each entry's. For example, outer [x] and entries [a] and
        // [b] give [x, a, b].
        final List<String> messages = new ArrayList<String>(entries.log);
        for (Logged<A> entry : entries.value) {
            values.add(mapper.apply(entry.value));
            messages.addAll(entry.log);
        }
        return new Logged<List<B>>(values, messages);
    }

    /**
     * Two Loggeds are equal when their values are equal under the given equality and their logs
     * are equal.
     */
    public static <A> Equality<Logged<A>> equalityOf(final Equality<A> equality) {
        return new Equality<Logged<A>>() {
            @Override
            public final boolean isEqual(Logged<A> one, Logged<A> two) {
                return equality.isEqual(one.value, two.value) && one.log.equals(two.log);
            }
        };
    }

    private static List<String> join(List<String> first, List<String> second) {
        final List<String> all = new ArrayList<String>(first.size() + second.size());
        all.addAll(first);
        all.addAll(second);
        return all;
    }
}
