/*
 * Yields true only when the captured state is fixed with a size equal to the given integer.
 */
package app.editor;

final class IsFixedMatch implements Mapper<Integer, Boolean> {
  private ToolbarState owner;

  IsFixedMatch(ToolbarState owner) {
    this.owner = owner;
  }

  @Override
  public Boolean apply(Integer i) {
    return this.owner.fold(Functions.constant(false), EnumSupport.equalTo(i), Functions.constant(false));
  }
}
