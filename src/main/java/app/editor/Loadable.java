package app.editor;

/**
 * Something loaded in the background, such as a plugin's jar; isLoaded waits for the load and
 * answers whether it succeeded.
 */
public interface Loadable {
    /**
     * Can block until the background load ends, and false means it failed.
     */
    boolean isLoaded();
}
