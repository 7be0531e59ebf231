package app.editor;

/**
 * Action with no arguments and no result.
 */
public interface Callback
{
  void execute();
}
