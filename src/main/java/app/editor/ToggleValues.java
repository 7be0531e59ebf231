/*
 * Immutable pair of integer event codes for a toggle's on and off states, created only through of.
 */
package app.editor;

public final class ToggleValues {
  private final int on;
  private final int off;

    private ToggleValues(int on, int off) {
        this.on = on;
        this.off = off;
    }

    public static ToggleValues of(int on, int off) {
        return new ToggleValues(on, off);
    }

    public final int getOn() {
        return on;
    }

    public final int getOff() {
        return off;
    }
}
