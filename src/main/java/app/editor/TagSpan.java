/*
 * Integer span with inclusive bounds. Equality and hashing use both bounds, while ordering
 * compares start offsets only.
 */
package app.editor;

public final class TagSpan implements Comparable
{
    public TagSpan(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    public final boolean contains(int off)
    {
        // Both ends count: span (3, 5) contains 3, 4 and 5.
        return start <= off && end >= off;
    }

    public final String toString()
    {
        return new StringBuilder().append("Tag spans: ").append(start).append(", ").append(end).toString();
    }

    public final boolean equals(Object obj)
    {
        return obj instanceof TagSpan && end == ((TagSpan) obj).end && start == ((TagSpan) obj).start;
    }

    public final int hashCode()
    {
        return 31 * start + end;
    }

    public final int compareTo(Object obj)
    {
        TagSpan other = (TagSpan) obj;
        // Orders by start alone, so spans (2, 4) and (2, 9) compare as 0 even though equals is
        // false for them. A null argument also gives 0.
        return other == null ? 0 : start <= other.start ? start >= other.start ? 0 : -1 : 1;
    }

    private int start;
    private int end;
}
