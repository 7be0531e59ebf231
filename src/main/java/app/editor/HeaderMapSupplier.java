package app.editor;

import java.util.List;
import java.util.Map;

/** Gathers the response headers of the owner's connection into a map. */
final class HeaderMapSupplier extends Thunk<Map<String, List<String>>> {

    /** The owner */
    private AbstractHttpResource owner;

    /** Constructor. */
    HeaderMapSupplier(final AbstractHttpResource owner) {
        super();
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, List<String>> get() {
        MultiMap<List<String>> map = new MultiMap<List<String>>();
        // Reads the owner's connection at call time; it must already be attached, or the lookup
        // fails.
        for (Map.Entry<String, List<String>> headerList : owner.connection.getHeaderFields().entrySet()) {
            // The status line is reported under a null key; skip it.
            if (headerList.getKey() != null) {
                map.putValue(headerList.getKey(), headerList.getValue());
            }
        }
        return map;
    }
}
