/*
 * Immutable pair of int coordinates, created only through of, with a readable toString such as
 * "IntPoint(3,4)".
 */
package app.editor;

public final class IntPoint {

    private final int x;
    private final int y;

    private IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static IntPoint of(int x, int y) {
        return new IntPoint(x, y);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IntPoint(");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntPoint) {
            IntPoint ip = (IntPoint) obj;
            // Points are equal when both coordinates match. Any other type, including null, is
            // unequal because instanceof is false for it.
            return ((x == ip.x) && (y == ip.y));
        }
        else {
            return false;
        }
    }
}
