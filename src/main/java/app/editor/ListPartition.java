/*
 * Holds three lists as one value, with equality, hashing and a text form built from all three. The
 * included list may have a different element type from the excluded and remaining lists, which
 * share type B.
 */
package app.editor;

import java.util.List;
import java.util.Objects;

public final class ListPartition<A extends Object,B extends Object> {
  public final List<A> included;
  public final List<B> excluded;

  public final List<B> remaining;

  private ListPartition(final List<A> included, final List<B> excluded, final List<B> remaining) {
    this.included = included;
    this.excluded = excluded;
    this.remaining = remaining;
  }

  public static <A extends Object,B extends Object> ListPartition<A, B> of(final List<A> included, final List<B> excluded, final List<B> remaining) {
    return new ListPartition<A, B>(included, excluded, remaining);
  }

  public final boolean equals(final Object obj) {
    if (obj instanceof ListPartition) {
      // The type arguments cannot be checked at runtime, but only equals is called on the lists,
      // so partitions of any element types compare without error.
      @SuppressWarnings("unchecked") final ListPartition<A,B> b = (ListPartition<A, B>) obj;
      final ListPartition<A,B> a = this;
      return (a.included.equals(b.included)) && (a.excluded.equals(b.excluded)) && (a.remaining.equals(b.remaining));
    }
    else return false;
  }

  public final int hashCode() {
    return Objects.hash(this.included, this.excluded, this.remaining);
  }

  public final String toString() {
    final StringBuilder b = new StringBuilder();
    b.append("Alloc");
    b.append('{');
    b.append("included=");
    b.append(this.included);
    b.append(", ");
    b.append("excluded=");
    b.append(this.excluded);
    b.append(", ");
    b.append("remaining=");
    b.append(this.remaining);
    b.append('}');
    return b.toString();
  }
}
