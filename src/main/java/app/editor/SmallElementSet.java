/*
 * Fixed two-element list of element-type codes that EnumFilter treats as its tertiary set.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collection;

public final class SmallElementSet implements ElementSet {
  private final Collection<Integer> elements = Arrays.asList(0, 12);

  public final Collection<Integer> getElements() {
    return elements;
  }
}
