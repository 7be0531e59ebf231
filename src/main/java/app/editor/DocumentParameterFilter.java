/*
 * Narrows another flavour filter by the flavour's document parameter. A flavour passes when the
 * wrapped filter accepts it and its document parameter is absent or equals the given value,
 * ignoring case; with "fragment", text/html;document=Fragment passes but text/html;document=all
 * fails.
 */
package app.editor;

import java.awt.datatransfer.DataFlavor;

final class DocumentParameterFilter implements Mapper<DataFlavor, Boolean> {
    private Mapper<DataFlavor, Boolean> original;
    private String specified;

    DocumentParameterFilter(final Mapper<DataFlavor, Boolean> original,
                            final String specified) {
        this.original = original;
        this.specified = specified;
    }

    @Override
    public Boolean apply(final DataFlavor df) {
        final Boolean result;
        if (original.apply(df)) {
            final String documentParameter = df.getParameter("document");
            result = documentParameter == null 
                    || specified.equalsIgnoreCase(documentParameter);
        } else {
            result = false;
        }
        return result;
    }
}
