/*
 * Enumerates segment styles, each carrying its style name string.
 */
package app.editor;

public enum SegmentStyle {
  SEGMENTED_CAPSULE("segmentedCapsule"),
  SEGMENTED_TEXTURED("segmentedTextured")
  ;
  public final String styleName;
  SegmentStyle(final String styleName) {
    this.styleName = styleName;
  }
}
