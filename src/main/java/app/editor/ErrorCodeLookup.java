/*
 * Casts the first argument to a key list, ignores the second, and wraps in Validated the first key
 * that Iterables.findFirstSome finds through a lookup in EmbedPanelFactory.errorCodes.
 */
package app.editor;

import java.util.List;

final class ErrorCodeLookup implements BiMapper {
    @Override
    public Object apply(Object u, Object v) {
        List keys = (List) u;
        return Validated.of(Iterables.findFirstSome(Maps.lookup(EmbedPanelFactory.errorCodes), keys));
    }
}
