/*
 * Detects the platform once, when the class is initialized, and shares the result.
 */
package app.editor;

public final class PlatformHolder {
  public static final PlatformInfo platform = Platform.detect();
}
