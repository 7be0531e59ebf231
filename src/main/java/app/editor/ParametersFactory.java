package app.editor;

public final class ParametersFactory
{
    /**
     * Shared instance whose source answers null for every key, so every getter yields its default,
     * empty array or null.
     */
    private static final ParametersImpl NULL_SOURCE = new ParametersImpl(new RawValueSource()  {

        @Override
        public final String lookup(final String param)
        {
            return null;
        }

    });

    /**
     * Gets a "null" implementation that can be used to indicate no parameters
     *
     * @return a {@link ParamAccessor} object.
     */
    public static ParamAccessor getDefault()
    {
        return NULL_SOURCE;
    }

    /**
     * Creates a parameter access facility that uses the raw value source as the backing implementation
     *
     * @param source the backing raw value source
     * @return a {@link ParamAccessor} object.
     */
    public static ParamAccessor create(final RawValueSource source)
    {
        // Each call wraps the source in a new accessor; lookups go straight to the source with no
        // caching.
        return new ParametersImpl(source);
    }

}
