package app.editor;

/**
 * An implementation that may be unavailable, for example when a method
 * it looks up by reflection is missing.
 */
public interface Availability {
	/**
	 * Returns false when the implementation's reflective lookup found nothing.
	 */
	boolean isAvailable();
}
