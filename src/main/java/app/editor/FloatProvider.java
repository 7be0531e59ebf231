/*
 * Views that report a FloatMode; the constants alias the enum values.
 */
package app.editor;

public interface FloatProvider {
    public static final FloatMode BOTH = FloatMode.BOTH;
    public static final FloatMode RIGHT = FloatMode.RIGHT;
    public static final FloatMode LEFT = FloatMode.LEFT;
    public static final FloatMode NONE = FloatMode.NONE;

    FloatMode getFloat();
}
