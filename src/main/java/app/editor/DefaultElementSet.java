/*
 * Fixed list of six element-type codes that EnumFilter treats as its secondary set.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class DefaultElementSet implements ElementSet {
  private static final List<Integer> ELEMENTS =
    Arrays.asList(2, 21, 1, 22, 23, 12);

  public final Collection<Integer> getElements() {
    return ELEMENTS;
  }
}
