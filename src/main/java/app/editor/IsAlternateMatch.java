/*
 * Yields true only when the captured state is alternate with a size equal to the given integer.
 */
package app.editor;

final class IsAlternateMatch implements Mapper<Integer, Boolean> {
  private ToolbarState owner;

  IsAlternateMatch(ToolbarState owner) {
    this.owner = owner;
  }

  @Override
  public Boolean apply(Integer i) {
    return this.owner.fold(Functions.constant(false), Functions.constant(false), EnumSupport.equalTo(i));
  }
}
