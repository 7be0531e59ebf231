/*
 * Fixed list of thirteen element-type codes that EnumFilter treats as its primary set for
 * membership tests.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class BlockElementSet implements ElementSet {
  private static final List<Integer> ELEMENTS =
    Arrays.asList(11, 19, 0, 13, 15, 14, 16,
                  21, 22, 23, 24, 12, 26);

  public final Collection<Integer> getElements() {
    return ELEMENTS;
  }
}
