package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableConsumer;

/**
 * Lists2, Logged, Either, Functions and Attempts: the list and error plumbing the editor's jobs
 * run through.
 */
class FunctionalTest {

    private static final Mapper<String, Integer> LENGTH = new Mapper<String, Integer>() {
        public Integer apply(String s) {
            return s.length();
        }
    };

    private static final Mapper<String, Validated<Integer>> NUMBER = new Mapper<String, Validated<Integer>>() {
        public Validated<Integer> apply(String s) {
            return s.matches("\\d+") ? Validated.ofValue(Integer.valueOf(s)) : Validated.<Integer>emptyWithError("bad " + s);
        }
    };

    @Test
    void listsMapInOrderAndDropEmpties() {
        assertEquals(Arrays.asList(1, 3), Lists2.mapList(LENGTH, Arrays.asList("a", "abc")));
        assertEquals(Arrays.asList(Arrays.asList(2), Collections.<Integer>emptyList()),
                Lists2.mapNestedLists(LENGTH, Arrays.asList(Arrays.asList("ab"), Collections.<String>emptyList())));
        assertEquals(Arrays.asList("a", "c"), Lists2.flatMapAll(new Mapper<String, Maybe<String>>() {
            public Maybe<String> apply(String s) {
                return Maybe.ofIf(s, !s.equals("b"));
            }
        }, Arrays.asList("a", "b", "c")));

        final Logged<List<Integer>> numbers = Lists2.collectWriters(NUMBER, Arrays.asList("1", "x", "2", "y"));
        assertEquals(Arrays.asList(1, 2), numbers.getValue());
        assertEquals(Arrays.asList("bad x", "bad y"), numbers.getLog());
    }

    @Test
    void loggedKeepsEveryMessageInOrder() {
        final Logged<String> step = Logged.withMessage("ab", "read").flatMap(new Mapper<String, Logged<String>>() {
            public Logged<String> apply(String s) {
                return Logged.withMessage(s + "c", "appended");
            }
        });
        assertEquals("abc", step.getValue());
        assertEquals(Arrays.asList("read", "appended"), step.getLog());

        final List<Logged<String>> entries = Logged.sortByValue(Arrays.asList(
                Logged.withMessage("b", "load b"), Logged.withMessage("a", "load a")));
        final Logged<List<Integer>> mapped = Logged.mapListElements(LENGTH, Logged.withMessage(entries, "sorted"));
        assertEquals(Arrays.asList(1, 1), mapped.getValue());
        assertEquals(Arrays.asList("sorted", "load a", "load b"), mapped.getLog());
    }

    @Test
    void eitherFoldsItsOwnSideAndComposeAppliesRightToLeft() {
        final Mapper<String, String> left = Functions2.constant("left");
        final Mapper<Integer, String> right = ToStrings.toStringFunction();
        assertEquals("left", Either.<String, Integer>left("x").fold(left, right));
        assertEquals("5", Either.<String, Integer>right(5).fold(left, right));

        final Mapper<String, String> twice = new Mapper<String, String>() {
            public String apply(String s) {
                return s + s;
            }
        };
        assertEquals(Integer.valueOf(4), Functions.compose(LENGTH, twice).apply("ab"));
        assertEquals(Integer.valueOf(3), Functions.curryBi(new BiMapper<Integer, Integer, Integer>() {
            public Integer apply(Integer a, Integer b) {
                return a - b;
            }
        }, 5).apply(2));
    }

    @Test
    void attemptsTurnFailuresIntoFallbacksButLetFatalErrorsThrough() {
        final Mapper<String, Integer> parse = Attempts.withFallback(new ThrowingFunction<String, Integer, Exception>() {
            public Integer apply(String s) throws Exception {
                return Integer.valueOf(s);
            }
        }, -1, ThrowableConsumer.forDebug(LogFactory.getLog(FunctionalTest.class), "unparsable"));
        assertEquals(Integer.valueOf(12), parse.apply("12"));
        assertEquals(Integer.valueOf(-1), parse.apply("twelve"));

        ExceptionUtil.rethrowFatal(new IllegalStateException());
        assertThrows(OutOfMemoryError.class, () -> ExceptionUtil.rethrowFatal(new OutOfMemoryError()));
    }
}
