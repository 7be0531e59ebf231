package app.editor;

/**
 * A key of a sorted array that ArraySearch can search.
 */
public interface SortKey {

    /** Negative when this key sorts before the other, zero when equal, positive after. */
    int compareTo(SortKey other);
}
