package app.editor;

public final class PlatformHolder {
  /**
   * Detected once when the class loads, then shared by all callers.
   */
  public static final EditorContext platform = Platform.detect();
}
