package app.editor;

/**
 * Turns a mapping into a source that computes its value on a background thread.
 */
public final class Mapping {
    /**
     * Nothing runs until subscribe; each subscription computes again on a new thread.
     */
    public static <In, Out> AsyncSource<Out> lazyMap(Mapper<In, Out> function, In value) {
        return new MappingSource<In, Out>(function, value);
    }
}
