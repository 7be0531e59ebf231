package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable list: adding to it gives a new list and leaves this one as it was.
 */
public final class ConsList<T> implements Iterable<T> {

    private final List<T> items;

    private ConsList(List<T> items) {
        this.items = items;
    }

    public static <T> ConsList<T> empty() {
        // Shared empty list; adding to it always copies into a new list.
        return new ConsList<T>(Collections.<T>emptyList());
    }

    public static <T> ConsList<T> of(T[] items) {
        // The array is copied, so later writes to it do not change this list.
        return new ConsList<T>(Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(items))));
    }

    /** The items of the lists, one list after the other. */
    public static <T> ConsList<T> flatten(ConsList<ConsList<T>> lists) {
        List<T> all = new ArrayList<T>();
        for (ConsList<T> list : lists) {
            all.addAll(list.items);
        }
        return new ConsList<T>(Collections.unmodifiableList(all));
    }

    /** This list with the item in front. */
    public ConsList<T> cons(T item) {
        // Each call copies the whole list, so building n items this way takes time growing with n
        // squared.
        List<T> all = new ArrayList<T>(items.size() + 1);
        all.add(item);
        all.addAll(items);
        return new ConsList<T>(Collections.unmodifiableList(all));
    }

    /** This list with the item at the end. */
    public ConsList<T> append(T item) {
        List<T> all = new ArrayList<T>(items);
        all.add(item);
        return new ConsList<T>(Collections.unmodifiableList(all));
    }

    public List<T> toList() {
        // Every constructor call wraps the list as unmodifiable, so callers cannot change it.
        return items;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
