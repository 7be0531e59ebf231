package app.editor;

import java.awt.Dimension;

/**
 * Immutable width and height pair, convertible to and from Dimension.
 */
public final class IntSize {

    private final int width;
    private final int height;

    private IntSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Creates a size at the given width and height.
     *
     * @param x The width of the size.
     * @param y The height of the size.
     * @return The new size.
     */
    public static IntSize of(final int x, final int y) {
        // No range check: zero and negative values are kept as given.
        return new IntSize(x, y);
    }

    /**
     * Creates a size which has the width and height of the given dimension.
     *
     * @param d The dimension to copy.
     * @return The new size.
     */
    public static IntSize ofDimension(final Dimension d) {
        // Reads the fields once, so later changes to d do not affect this value.
        return new IntSize(d.width, d.height);
    }

    /**
     * Returns the width of this size.
     *
     * @return The width of this size.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height of this size.
     *
     * @return The height of this size.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Converts this size to a {@link java.awt.Dimension}.
     *
     * @return This size as a {@link java.awt.Dimension}.
     */
    public Dimension toDimension() {
        // Returns a new Dimension on each call.
        return new Dimension(width, height);
    }

    @Override
    public String toString() {
        // Example: width 3, height 4 prints IntSize(3,4).
        return "IntSize(" + width + "," + height + ")";
    }

    /**
     * Equal only when both width and height match.
     */
    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof IntSize) {
            final IntSize other = (IntSize) obj;
            return (this.width == other.width && this.height == other.height);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: width 3, height 4 gives 31*3+4 = 97. Sizes that are equal always hash alike, as
        // equals requires.
        return 31 * width + height;
    }
}
