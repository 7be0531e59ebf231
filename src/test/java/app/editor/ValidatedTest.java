/*
 * Tests a container that holds an optional value together with a list of error messages. flatMap
 * and map carry earlier errors forward in order, and a failed step empties the value while adding
 * its own message after them. sequence gathers the errors of every element and is empty if any
 * element is. zipPair needs both values and joins both error lists. reportErrors hands the errors
 * to a callback and returns the value as a Maybe.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValidatedTest {

    /**
     * Builds a mapper that succeeds with the parsed Integer. On NumberFormatException it gives an
     * empty result whose error is the prefix followed by the input, so prefix "bad " and input "z"
     * give "bad z".
     */
    private static Mapper<String, Validated<Integer>> parse(final String error) {
        return new Mapper<String, Validated<Integer>>() {
            public Validated<Integer> apply(String s) {
                try {
                    return Validated.ofValue(Integer.valueOf(s));
                } catch (NumberFormatException e) {
                    return Validated.emptyWithError(error + s);
                }
            }
        };
    }

    @Test
    void errorsAccumulateInOrderThroughFlatMap() {
        // "12" parses to 12 and map doubles it to 24. The parse adds no error, so "read" stays the
        // only one.
        final Validated<Integer> result = Validated.ofValueWithError("12", "read")
                .flatMap(parse("not a number: "))
                .map(new Mapper<Integer, Integer>() {
                    public Integer apply(Integer i) {
                        return i * 2;
                    }
                });
        assertEquals(Maybe.some(24), result.value());
        assertEquals(Collections.singletonList("read"), result.getErrors());

        // "x" fails to parse, so the result is empty and its message comes after the earlier
        // "read".
        final Validated<Integer> failed = Validated.ofValueWithError("x", "read").flatMap(parse("not a number: "));
        assertTrue(failed.isEmpty());
        assertEquals(Arrays.asList("read", "not a number: x"), failed.getErrors());
    }

    @Test
    void sequenceKeepsEveryErrorAndEmptiesOnAnyFailure() {
        final List<Validated<Integer>> all = Arrays.asList(
                Validated.ofValueWithError(1, "a"), parse("bad ").apply("z"), Validated.ofValueWithError(3, "c"));
        // The middle element is empty, so the whole sequence is empty, yet all three errors are
        // kept in list order.
        final Validated<List<Integer>> sequenced = Validated.sequence(all);
        assertTrue(sequenced.isEmpty());
        assertEquals(Arrays.asList("a", "bad z", "c"), sequenced.getErrors());
        // With no empty element, the values come back as a list in their original order.
        assertEquals(Maybe.some(Arrays.asList(1, 3)),
                Validated.sequence(Arrays.asList(Validated.ofValue(1), Validated.ofValue(3))).value());
    }

    @Test
    void zipNeedsBothAndReportErrorsHandsThemOver() {
        final Validated<Pair<Integer, String>> both =
                Validated.ofValueWithError(1, "first").zipPair(Validated.ofValueWithError("b", "second"));
        assertEquals(Maybe.some(Pair.of(1, "b")), both.value());
        assertEquals(Arrays.asList("first", "second"), both.getErrors());
        // One empty side is enough to make the pair empty.
        assertTrue(Validated.ofValue(1).zipPair(Validated.<String>emptyWithError("no b")).isEmpty());

        final List<String> reported = new ArrayList<String>();
        // The action copies the errors into a local list so the test can check them after the call
        // returns.
        final Maybe<Integer> value = Validated.<Integer>emptyWithError("lost").reportErrors(new Action<Collection<String>>() {
            public void apply(Collection<String> errors) {
                reported.addAll(errors);
            }
        });
        assertTrue(value.isEmpty());
        assertEquals(Collections.singletonList("lost"), reported);
    }
}
