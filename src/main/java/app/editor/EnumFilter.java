/*
 * Tests one integer against three fixed element sets. Each notIn method returns true only when the
 * value is absent from that set.
 */
package app.editor;

public final class EnumFilter {
  private ElementSet primarySet = new BlockElementSet();
  private ElementSet secondarySet = new DefaultElementSet();
  private ElementSet tertiarySet = new SmallElementSet();
  private int value;

  public EnumFilter(int value) {
    this.value = value;
  }

  public final boolean notInPrimarySet() {
    return isAbsentFrom(primarySet, value);
  }

  public final boolean notInSecondarySet() {
    return isAbsentFrom(secondarySet, value);
  }

  public final boolean notInTertiarySet() {
    return isAbsentFrom(tertiarySet, value);
  }

  private static boolean isAbsentFrom(ElementSet set, int elementType) {
    // The int is boxed to an Integer, so contains uses Integer.equals on the set's elements.
    return !set.getElements().contains(elementType);
  }
}
