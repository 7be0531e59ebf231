package app.editor;

/**
 * Source of raw parameter values; returns null for parameters it does not have.
 */
public interface RawValueSource
{
    /**
     * Implementations must return null, not an empty string, for a missing parameter; an empty
     * string counts as present.
     */
    String lookup(String param);
}
