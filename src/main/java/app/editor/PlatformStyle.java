/*
 * Pairs each platform style with a fixed four-part Allocation built once when the enum loads.
 */
package app.editor;

public enum PlatformStyle {
    MAC(Allocation.of(6, 7, 0, 0)),
    DEFAULT(Allocation.of(3, 3, 3, 0));

    public final Allocation version;

    PlatformStyle(Allocation version) {
        this.version = version;
    }
}
