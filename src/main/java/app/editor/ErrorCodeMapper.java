package app.editor;

import java.util.List;

/**
 * Picks the message shown for an embed look-up from its errors. A look-up that found a value
 * has no message of its own, so its errors are passed on and the caller shows its default one.
 */
final class ErrorCodeMapper implements BiMapper<List<String>, Object, Validated<Integer>> {

    public Validated<Integer> apply(List<String> errors, Object value) {
        // The value is ignored: the result is always empty, holding just the errors.
        return Validated.emptyWithErrors(errors);
    }
}
