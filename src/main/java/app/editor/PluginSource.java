package app.editor;

/**
 * Each source checks the requested name and returns an empty Maybe for names it does not own, so
 * several sources can be asked in turn.
 */
public interface PluginSource {
    /** Returns a non-empty Maybe if this source handles the given name. */
    Maybe<ActionEntry> create(final String name);
}
