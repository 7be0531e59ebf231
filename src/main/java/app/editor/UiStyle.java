package app.editor;

/**
 * Style for the contents of a component.
 */
public enum UiStyle
{
    /**
     * These two are the only styles.
     */
    Boxed,
    Bare,
}
