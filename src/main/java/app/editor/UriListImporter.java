/*
 * Converts text/uri-list transfer data into HTML inserted into the editor: importUris fetches the
 * list string, readUris parses each line that is not a comment into a URI and records bad lines as
 * errors, and parseUris maps each URI to an img or a link tag, inserted one by one in list order.
 * If the transferable no longer offers the flavour or reading fails, the error is logged instead.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Imports data of the text/uri-list flavour: each URI becomes an image, or a link when it does not
 * name an image file.
 */
public final class UriListImporter {
    private static final Log log = LogFactory.getLog(UriListImporter.class);

    private UriListImporter() {
    }

    public static boolean isUriList(DataFlavor flavor) {
        return FlavorSelector.uriListFilter.apply(flavor);
    }

    public static void importUris(Transferable transferable, EditLivePane editorPane, DocumentModifier modifier,
                                  DataFlavor flavor) {
        try {
            final String list = (String) transferable.getTransferData(flavor);
            // Reading errors are handed to debug logging; only lines that parsed as URIs yield
            // tags.
            for (final String tag : parseUris(readUris(list)).handle(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log))) {
                log.debug("Inserting HTML from uri list import: \n" + tag);
                CustomAction.insertHtml(editorPane, modifier, tag);
            }
        } catch (UnsupportedFlavorException e) {
            log.error("The clipboard no longer holds a uri list.", e);
        } catch (IOException e) {
            log.error("Failed to read the uri list.", e);
        }
    }

    /**
     * Lines starting with '#' are comments, as the uri-list format has them.
     */
    private static Validated<List<URI>> readUris(String list) {
        final List<URI> uris = new ArrayList<URI>();
        final List<String> errors = new ArrayList<String>();
        // Splits on both LF and CRLF line ends; after trimming, blank lines are skipped.
        for (String line : list.split("\r?\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    uris.add(new URI(line));
                } catch (URISyntaxException e) {
                    // A bad line is recorded and skipped, so the rest of the list is still read.
                    errors.add("Not a URI: " + line);
                }
            }
        }
        return Validated.ofValueWithErrors(uris, errors);
    }

    /**
     * @return one tag for each URI, with the errors of reading them as the log.
     */
    public static Logged<List<String>> parseUris(Validated<List<URI>> uris) {
        final List<String> tags = new ArrayList<String>();
        for (URI uri : uris.value().orValue(Collections.<URI>emptyList())) {
            final String address = uri.toString();
            // Lower-casing makes the test case-insensitive, and the extension must end the whole
            // string, so photo.JPG gives an img but photo.jpg?x=1 gives a link.
            if (address.toLowerCase().matches(".*\\.(png|gif|jpe?g|bmp)$")) {
                tags.add("<img src=\"" + address + "\">");
            } else {
                tags.add("<a href=\"" + address + "\">" + address + "</a>");
            }
        }
        return Logged.withLog(tags, uris.getErrors());
    }
}
