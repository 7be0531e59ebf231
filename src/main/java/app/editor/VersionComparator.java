/*
 * Orders two Versions lexicographically by their four-element part lists; the first part that
 * differs decides the result.
 */
package app.editor;

import java.util.Iterator;
import java.util.List;

public final class VersionComparator {
  public final static CompareResult compare(final Version v1, final Version v2) {
    final List l1 = v1.toList();
    final List l2 = v2.toList();

    final CompareResult v;

    // toList always yields four entries, so the sizes match and the loop below can advance i2
    // alongside i1.
    if (null == l1 || null == l2 || l1.size() != l2.size()) {
      throw new RuntimeException("incomparable versions - this is a bug");
    } else {
      v = compareInts((List<Integer>) l1, (List<Integer>) l2);
    }
    return v;
  }

  private final static CompareResult compareInts(Iterable<Integer> it1, Iterable<Integer> it2) {
    CompareResult v = null;

    final Iterator<Integer> i1 = it1.iterator(), i2 = it2.iterator();

    for (; i1.hasNext();) {
      final Integer x1 = i1.next();
      final Integer x2 = i2.next();

      if (x1.intValue() > x2.intValue()) {
        v = CompareResult.GT;
        break;
      } else if (x1.intValue() < x2.intValue()) {
        v = CompareResult.LT;
        break;
      }
    }

    if (null == v) {
      v = CompareResult.EQ;
    }

    return v;
  }
}
