/*
 * Matches a preset whose size equals the given integer, compared with Integer.equals.
 */
package app.editor;

final class SizeEqualsFilter implements Mapper<SizePreset, Boolean> {
  private Integer size;

  SizeEqualsFilter(Integer size) {
    this.size = size;
  }

  @Override
  public Boolean apply(SizePreset a) {
    return a.size.equals(this.size);
  }
}
