/*
 * Holds the saved tick for each error level and each standard as value and boolean pairs, carried
 * between SettingsStore and AccessibilityDialog. create keeps the given lists as they are, and the
 * getters return read-only views of them, so later changes made through the caller's own lists
 * still show through.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class CheckSettings {
    private final List<Pair<ErrorLevel, Boolean>> levelStates;
    private final List<Pair<Standard, Boolean>> standardStates;

    private CheckSettings(final List<Pair<ErrorLevel, Boolean>> levelStates, final List<Pair<Standard, Boolean>> standardStates) {
        this.levelStates = levelStates;
        this.standardStates = standardStates;
    }

    public static CheckSettings create(final List<Pair<ErrorLevel,Boolean>> levelStates, final List<Pair<Standard,Boolean>> standardStates) {
        return new CheckSettings(levelStates, standardStates);
    }

    public List<Pair<ErrorLevel, Boolean>> getLevelStates() {
        return Collections.unmodifiableList(levelStates);
    }

    public List<Pair<Standard, Boolean>> getStandardStates() {
        return Collections.unmodifiableList(standardStates);
    }
}
