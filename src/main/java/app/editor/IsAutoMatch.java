/*
 * Yields true only when the captured state is auto; the Unit argument is ignored.
 */
package app.editor;

final class IsAutoMatch implements Mapper<Unit, Boolean> {
  private ToolbarState owner;

  IsAutoMatch(ToolbarState owner) {
    this.owner = owner;
  }

  @Override
  public Boolean apply(Unit unit) {
    return this.owner.fold(Functions.constant(true), Functions.constant(false), Functions.constant(false));
  }
}
