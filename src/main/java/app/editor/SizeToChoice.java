/*
 * Maps a preset to an alternate state carrying the preset's size.
 */
package app.editor;

final class SizeToChoice implements Mapper<SizePreset, ToolbarState> {
  @Override
  public ToolbarState apply(SizePreset s) {
    return ToolbarState.alternateValue(s.size);
  }
}
