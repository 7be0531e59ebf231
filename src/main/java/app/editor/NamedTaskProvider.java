package app.editor;

/**
 * Provides a named action.
 */
public interface NamedTaskProvider {
  /**
   * The display name of the provided action.
   */
  String getName();

  ThunkAction getAction();
}
