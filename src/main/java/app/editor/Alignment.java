/*
 * Immutable pair of left and right amounts, each clamped to zero or more when built through of.
 * Every change returns a new instance made through of, so a negative result from adding or
 * subtracting becomes 0, and ZERO is the shared empty value.
 */
package app.editor;

public final class Alignment {
    public static final Alignment ZERO;
    public final float left;
    public final float right;

    static {
        ZERO = of(0.0f, 0.0f);
    }

    private Alignment(float left, float right) {
        this.left = left;
        this.right = right;
    }

    public static Alignment of(float left, float right) {
        // Clamping example: of(-3, 5) gives left 0 and right 5.
        return new Alignment(Math.max(0.0f, left), Math.max(0.0f, right));
    }

    public static Alignment getZero() {
        return ZERO;
    }

    public final Alignment clearLeft() {
        return withLeft(0.0f);
    }

    public final Alignment clearRight() {
        return withRight(0.0f);
    }

    private Alignment withLeft(float left) {
        return of(left, this.right);
    }

    private Alignment withRight(float right) {
        return of(this.left, right);
    }

    public final Alignment addToLeft(float add) {
        return withLeft(this.left + add);
    }

    public final Alignment addToRight(float add) {
        return withRight(this.right + add);
    }

    /**
     * Lowers both sides by the same amount: (10, 4) minus 6 gives (4, 0), because the right side
     * clamps at zero.
     */
    public final Alignment subtract(float height) {
        return of(this.left - height, this.right - height);
    }

    public final float getMax() {
        return Math.max(this.left, this.right);
    }

    @Override
    public final String toString() {
        return "FloatHeight{left=" + this.left + ", right=" + this.right + '}';
    }
}
