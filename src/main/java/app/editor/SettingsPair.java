/*
 * Holds the configured check state for each error level and each standard, as built by
 * SettingsLoader. Getters return read-only views of the lists given to of, so later changes to
 * those lists show through them. equals compares both lists, and toString prints both.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class SettingsPair {

    private final List<Pair<ErrorLevel, CheckState>> errorTypes;
    private final List<Pair<Standard, CheckState>> standardTypes;

    private SettingsPair(List<Pair<ErrorLevel, CheckState>> errorTypes, List<Pair<Standard, CheckState>> standardTypes) {
        this.errorTypes = errorTypes;
        this.standardTypes = standardTypes;
    }

    public static SettingsPair of(final List<Pair<ErrorLevel, CheckState>> errorTypes, final List<Pair<Standard, CheckState>> standardTypes) {
        return new SettingsPair(errorTypes, standardTypes);
    }

    public final List<Pair<ErrorLevel, CheckState>> getErrorTypes() {
        return Collections.unmodifiableList(errorTypes);
    }

    public final List<Pair<Standard, CheckState>> getStandardTypes() {
        return Collections.unmodifiableList(standardTypes);
    }

    @Override
    public final boolean equals(final Object o) {
        final SettingsPair other = (SettingsPair)o;
        return errorTypes.equals(other.errorTypes) &&
               standardTypes.equals(other.standardTypes);
    }

    @Override
    public final int hashCode() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public final String toString() {
        return "ConfigSettings{errorTypes=" + errorTypes + ", standardTypes=" + standardTypes + "}";
    }

}
