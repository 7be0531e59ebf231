/*
 * Allocation holds four inset values in final fields and hands out shared instances. of builds a
 * candidate and passes it to the interner, and the Insets and Container factories both feed into
 * of. toInsets goes the other way and builds a new mutable Insets on each call. equals and
 * hashCode cover all four fields, so two instances with the same values compare equal.
 */
package app.editor;

import java.awt.Container;
import java.awt.Insets;

/**
  * An immutable counterpart of java.awt.Insets. Instances are created only
  * through the static factory methods, which intern them in a cache.
  *
  * @see Insets
  */
public final class Allocation {
    private final static Interner<Allocation> cache = new Interner<Allocation>();
    /**
     * EMPTY is declared after cache because static initializers run in textual order. Moving it
     * above cache would call of while cache is still null.
     */
    public final static Allocation EMPTY = of(0, 0, 0, 0);

    public final int top, left, bottom, right;
    private Allocation(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public Insets toInsets() {
        // The arguments follow the Insets constructor order: top, left, bottom, right.
        return new Insets(top, left, bottom, right);
    }

    public static Allocation of(int top, int left, int bottom, int right) {
        return cache.intern(new Allocation(top, left, bottom, right));
    }
    public static Allocation ofInsets(Insets i) {
        return of(i.top, i.left, i.bottom, i.right);
    }
    public static Allocation ofContainer(Container c) {
        return ofInsets(c.getInsets());
    }

    public boolean equals(Object ar) {
        if (this == ar) return true;
        if (!(ar instanceof Allocation)) return false;
        Allocation e = (Allocation) ar;
        return  e.bottom == bottom &&
                e.left   == left   &&
                e.right  == right  &&
                e.top    == top;
    }

    /**
     * This folds the fields in the order top, left, bottom, right. For example, (1,2,3,4) gives 1,
     * then 33, then 1026, then 31810.
     */
    public int hashCode() {
        int i = top;
        i = 31 * i + left;
        i = 31 * i + bottom;
        i = 31 * i + right;
        return i;
    }

    public String toString() {
        return  new StringBuilder()
                .append("ImmutableInsets ")
                .append("{")
                .append("top=")
                .append(top)
                .append(", ")
                .append("left=")
                .append(left)
                .append(", ")
                .append("bottom=")
                .append(bottom)
                .append(", ")
                .append("right=")
                .append(right)
                .append('}').toString();
    }
}
