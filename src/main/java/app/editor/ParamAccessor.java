package app.editor;

/**
 * Access to editor parameters by ParamKey.
 */
public interface ParamAccessor
{
    /**
     *
     * @return a lazy value that contains the value of the parameter indicated by key,
     *   present only if the key exists in the parameter set.
     */
    Maybe<String> getLazy(ParamKey key);

    /**
     *
     * @return the value of the parameter indicated by key, or null if it is not set.
     */
    String getValue(ParamKey key);

    /**
     * @return true if the key exists in the parameter set
     */
    boolean existsKey(ParamKey key);

    /**
     * Gets a boolean flag.
     *
     * @param key the parameter key
     * @return true if the parameter was set to true, false otherwise.
     */
    boolean getFlag(ParamKey key);

    /**
     * Gets a list of values separated by |
     *
     * @param key the parameter key
     * @return a list of values, empty if the parameter wasn't found or was empty
     */
    String[] getList(ParamKey key);

    /**
     * @param key the parameter key
     * @return true if the parameter has a value.
     */
    boolean isSet(ParamKey key);

    /**
     * @param key the parameter key
     * @return the boolean value of the parameter, or true if it is not present.
     */
    boolean getFlagOrTrue(ParamKey key);
}
