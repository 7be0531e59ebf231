/*
 * Saves and loads the dialog's box ticks as registry properties, one per error level and standard,
 * each named by a fixed prefix plus a suffix, such as AccessibilityDialog-ErrorType-error. The key
 * lists are built once when the class loads; save looks up each value's key through the BiMaps,
 * while load walks the key lists directly. save writes each tick in its string form, and load
 * parses each property back with BooleanParsers, so a property that is not set yields no value for
 * its key.
 */
package app.editor;

import com.lorvoria.editlive.util.BooleanParsers;
import com.lorvoria.registry.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingsStore {
    private static final List<Pair<ErrorLevel, String>> levelKeys = prefixedKeys(
            "AccessibilityDialog-ErrorType-",
            Pair.of(ErrorLevel.ERROR, "error"),
            Pair.of(ErrorLevel.WARNING, "warning"),
            Pair.of(ErrorLevel.MANUAL, "manual"));

    private static final List<Pair<Standard, String>> standardKeys = prefixedKeys(
            "AccessibilityDialog-Standard-",
            Pair.of(Standard.SECTION_508, "Section508"),
            Pair.of(Standard.WCAG_2_A, "WCAG2A"),
            Pair.of(Standard.WCAG_2_AA, "WCAG2AA"));

    private static final BiMap<ErrorLevel, String> levelKeyMap = BiMap.fromPairs(levelKeys);
    private static final BiMap<Standard, String> standardKeyMap = BiMap.fromPairs(standardKeys);

    public static void save(final Registry registry, final CheckSettings settings) {
        final List<Pair<String, String>> propertyValues = ListConcat.concat(
                toKeyedStates(settings.getLevelStates(), levelKeyMap),
                toKeyedStates(settings.getStandardStates(), standardKeyMap));
        for (Pair<String, String> p : propertyValues) {
            registry.addProperty(p.first, p.second);
        }
    }

    private static <A> List<Pair<String, String>> toKeyedStates(final List<Pair<A, Boolean>> states, final BiMap<A, String> keys) {
        // forwardLookup gives a Maybe key, and the inner loop runs once when a key is present and
        // not at all when it is absent, so a value with no key is not written.
        final List<Pair<Maybe<String>, String>> mapped = Lists.mapPairs(states, keys.forwardLookup, ToStrings.toStringFunction());
        final List<Pair<String, String>> results = new ArrayList<Pair<String, String>>();
        for (Pair<Maybe<String>, String> p : mapped) {
            for (String k : p.first) {
                results.add(Pair.of(k, p.second));
            }
        }
        return results;
    }

    public static CheckSettings load(final Registry registry) {
        return CheckSettings.create(readStates(registry, levelKeys), readStates(registry, standardKeys));
    }

    private static <A> List<Pair<A, Boolean>> readStates(final Registry registry, final List<Pair<A, String>> keys) {
        return Options.expandOptionPairs(Lists.mapSecond(keys, new Mapper<String, Maybe<Boolean>>() {
            @Override
            public Maybe<Boolean> apply(String property) {
                // A missing property becomes an empty Maybe before any parsing, and flatMap
                // applies the boolean parser only to a present string.
                return Maybe.ofNullable(registry.getProperty(property)).flatMap(BooleanParsers.BOOLEAN_PARSER);
            }
        }));
    }

    private static <A> List<Pair<A, String>> prefixedKeys(final String prefix, final Pair<A, String>... stateKeys) {
        return Lists.mapSecond(Arrays.asList(stateKeys), new Mapper<String, String>() {
            @Override
            public String apply(final String k) {
                return prefix + k;
            }
        });
    }
}
