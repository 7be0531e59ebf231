/*
 * Finds the flavour to use by trying each filter in order and returning the first available
 * flavour that filter accepts, so filter priority outranks the order in which flavours were
 * offered. With filters [html, plain] and flavours [plain, html], html is chosen. The search runs
 * in get, so FlavorSelector can keep it as a last fallback.
 */
package app.editor;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

final class LazyFlavorResult extends Thunk<Maybe<DataFlavor>> {
    final List<DataFlavor> available;
    private List<Mapper<DataFlavor, Boolean>> flavors;
    LazyFlavorResult(final List<DataFlavor> flavors,
            final List<Mapper<DataFlavor, Boolean>> flavours) {
        this.available = flavors;
        this.flavors = flavours;
    }

    @Override
    public Maybe<DataFlavor> get() {
        return Iterables.findFirstSome(new Mapper<Mapper<DataFlavor,Boolean>,Maybe<DataFlavor>>() {
            @Override
            public Maybe<DataFlavor> apply(final Mapper<DataFlavor,Boolean> f) {
                return Iterables.findFirst(f, available);
            }
        }, flavors);
    }
}
