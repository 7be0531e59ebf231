/*
 * Turns the accessibilityChecks child of a config item into a SettingsPair of check states per
 * error level and per standard. Each group pairs an enum value with the keys to try in order, so a
 * standard can be set under either of two names. Each found value is matched to a CheckState by
 * label, and the resulting pairs go through Options.expandOptionPairs.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.util.Collections;
import java.util.List;

public final class SettingsLoader {

    private static final List<Pair<ErrorLevel, List<String>>> levelGroups = FixedLists.listOf(Pair.of(ErrorLevel.MANUAL, Collections.singletonList("manual")), 
                                                                                   Pair.of(ErrorLevel.ERROR, Collections.singletonList("errors")),
                                                                                   Pair.of(ErrorLevel.WARNING, Collections.singletonList("warnings")));

    /**
     * For WCAG_2_A the key WCAG2A is tried before WCAG1, so if both are set, WCAG2A wins.
     */
    private static final List<Pair<Standard, List<String>>> standardGroups = FixedLists.listOf(Pair.of(Standard.WCAG_2_A, FixedLists.listOf("WCAG2A", "WCAG1")),
                                                                                    Pair.of(Standard.WCAG_2_AA, FixedLists.listOf("WCAG2AA", "WCAG2")),
                                                                                    Pair.of(Standard.SECTION_508, Collections.singletonList("section508")));

    /** Reads the error level and standard settings from the accessibilityChecks config item. */
    public static SettingsPair fromConfig(final ConfigItem item) {
        // A missing accessibilityChecks child becomes an empty Maybe, so every lookup below comes
        // back empty instead of failing.
        final Maybe<ConfigItem> maybeItem = Maybe.ofNullable(item.getFirstChildItem("accessibilityChecks"));
        return SettingsPair.of(buildTypes(maybeItem, levelGroups),
                               buildTypes(maybeItem, standardGroups));
    }

    private static <T> List<Pair<T, CheckState>> buildTypes(final Maybe<ConfigItem> maybeItem, final List<Pair<T, List<String>>> groups) {
        return Options.expandOptionPairs(Lists.mapSecond(groups, new Mapper<List<String>, Maybe<CheckState>>() {
                    @Override
                    public Maybe<CheckState> apply(final List<String> keys) {
                        // The found text is then matched against CheckState labels such as "true",
                        // "false" or "hidden".
                        return maybeItem.flatMap(new SettingLookup(keys)).flatMap(LabeledEnumLookup.lookupFactory(CheckState.class));
                    }
                }
        ));
    }
}
