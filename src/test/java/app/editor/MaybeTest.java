/*
 * Checks that Maybe runs each operation only on the branch it belongs to. A present value goes
 * through map, filter, flatMap, zipPair and the present-side consumers, while an empty one reaches
 * only fallbacks, thunks and empty actions. Each test builds its own values and shares only the
 * PLUS_ONE mapper.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MaybeTest {

    /**
     * Adds one to its input, so the present value some(3) maps to 4 in the branch test below.
     */
    private static final Mapper<Integer, Integer> PLUS_ONE = new Mapper<Integer, Integer>() {
        public Integer apply(Integer i) {
            return i + 1;
        }
    };

    @Test
    void someAndEmptyTakeTheirOwnBranch() {
        final Thunk<String> none = Wrappers.constantSupplier("none");
        // some(3) maps to 4, and fold hands it to the to-string function, giving "4". The empty
        // case never calls PLUS_ONE, and fold takes the thunk's "none" instead.
        assertEquals("4", Maybe.some(3).map(PLUS_ONE).fold(ToStrings.toStringFunction(), none));
        assertEquals("none", Maybe.<Integer>empty().map(PLUS_ONE).fold(ToStrings.toStringFunction(), none));
        final Mapper<Unit, Maybe<String>> fallback = u -> Maybe.some("fallback");
        // On a present value ifEmpty gives an empty Maybe, not the value. Only an empty Maybe
        // yields the fallback's result.
        assertTrue(Maybe.some(3).ifEmpty(fallback).isEmpty());
        assertEquals(Maybe.some("fallback"), Maybe.<Integer>empty().ifEmpty(fallback));
    }

    @Test
    void flatMapAndFilterCanEmptyAValue() {
        final Mapper<Integer, Boolean> even = new Mapper<Integer, Boolean>() {
            public Boolean apply(Integer i) {
                return i % 2 == 0;
            }
        };
        assertEquals(Maybe.some(4), Maybe.some(4).filter(even));
        assertTrue(Maybe.some(3).filter(even).isEmpty());
        // emptyFunction maps any value to empty, so flatMap turns even a present 3 into an empty
        // Maybe.
        assertTrue(Maybe.some(3).flatMap(Maybe.<Integer, Integer>emptyFunction()).isEmpty());
        assertEquals(Maybe.some(Pair.of(1, "a")), Maybe.some(1).zipPair(Maybe.some("a")));
        // zipPair is present only when both sides are, so one empty side empties the pair.
        assertTrue(Maybe.some(1).zipPair(Maybe.<String>empty()).isEmpty());
    }

    @Test
    void consumersRunOnlyOnTheirSide() {
        final List<String> seen = new ArrayList<String>();
        final Effect<String> record = new Effect<String>() {
            public void accept(String s) {
                seen.add(s);
            }
        };
        final ThunkAction emptyAction = new ThunkAction() {
            public void run() {
                seen.add("empty");
            }
        };
        Maybe.some("x").ifPresent(record);
        Maybe.<String>empty().ifPresent(record);
        Maybe.some("y").onEmpty(emptyAction);
        Maybe.<String>empty().onEmpty(emptyAction);
        Maybe.<String>empty().consume(record, emptyAction);
        // "x" comes from the present ifPresent, the first "empty" from onEmpty on the empty value,
        // and the second from consume's empty branch. ifPresent on empty and onEmpty on some("y")
        // add nothing.
        assertEquals(Arrays.asList("x", "empty", "empty"), seen);
    }

    @Test
    void forEachCheckedPassesTheConsumersExceptionOn() throws IOException {
        final ThrowingConsumer<String, IOException> failing = new ThrowingConsumer<String, IOException>() {
            public void accept(String s) throws IOException {
                throw new IOException(s);
            }
        };
        // The consumer's IOException reaches the caller unchanged. On empty the consumer is never
        // called, so the next line does not throw.
        assertThrows(IOException.class, () -> Maybe.some("bad").forEachChecked(failing));
        Maybe.<String>empty().forEachChecked(failing);
    }
}
