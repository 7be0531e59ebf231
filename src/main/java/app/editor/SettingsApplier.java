package app.editor;

/**
 * Applies settings taken from the editor parameters.
 */
public interface SettingsApplier
{
    /**
     * Implementations read only from the accessor and should tolerate every key being absent.
     */
    void apply(ParamAccessor paramAccessor);
}
