package app.editor;

/**
 * A shared sentinel object.
 */
public final class Sentinel {
    /**
     * Holds no data; only the identity of this object matters.
     */
    public static final Object lock = new Object();
}
