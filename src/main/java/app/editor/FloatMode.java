/*
 * Float sides, each with the label returned by toString and two flags telling whether it affects
 * the left side, the right side, both or neither.
 */
package app.editor;

public enum FloatMode {
    BOTH("both", true, true),
    LEFT("left", true, false),
    RIGHT("right", false, true),
    NONE("none", false, false);

    private final String label;
    private final boolean appliesLeft;
    private final boolean appliesRight;

    FloatMode(String label, boolean appliesLeft, boolean appliesRight) {
        this.label = label;
        this.appliesLeft = appliesLeft;
        this.appliesRight = appliesRight;
    }

    final boolean isLeft() {
        return this.appliesLeft;
    }

    final boolean isRight() {
        return this.appliesRight;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
