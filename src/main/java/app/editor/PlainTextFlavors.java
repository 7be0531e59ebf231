/*
 * Holds three plain text flavours in preference order (String, then Reader, then a unicode
 * InputStream) and returns the first one a Transferable supports, or null when it supports none.
 * The flavours are built once in the static initialiser, and a ClassNotFoundException there is
 * logged.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public final class PlainTextFlavors {
    private static final Log log = LogFactory.getLog(PlainTextFlavors.class);

    private static final DataFlavor[] flavors = new DataFlavor[3];
    static {
        try {
            flavors[0] = new DataFlavor("text/plain;class=java.lang.String");
            flavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
            flavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
        } catch (ClassNotFoundException e) {
            log.error("Failed to create plain text flavors.", e);
        }
    }

    private PlainTextFlavors() {
    }

    public static DataFlavor findSupported(final Transferable tr) {
        for (final DataFlavor df : flavors) {
            if (tr.isDataFlavorSupported(df)) return df;
        }
        return null;
    }
}
