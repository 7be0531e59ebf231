package app.editor;

/**
 * Reads a dir attribute's value as a direction.
 */
public final class DirectionResolver {

    private DirectionResolver() {
    }

    /** @return right to left for "rtl" in any case, else left to right (also when dir is absent). */
    public static DirectionSetting resolve(String dir) {
        // Calling equalsIgnoreCase on the constant means a null dir gives LTR instead of throwing.
        return DirectionSetting.RTL.direction.equalsIgnoreCase(dir) ? DirectionSetting.RTL : DirectionSetting.LTR;
    }
}
