/*
 * Pastes a Java file list by turning each file into a URI, letting UriListImporter build HTML
 * strings from those URIs, and inserting each string into the editor. readFiles does the reading
 * and reports problems as Validated errors rather than exceptions, so importFiles runs straight
 * through: files, then URIs through toUriMapper, then the strings from parseUris.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

/**
 * Imports data having a file list flavor.
 */
public final class FileListImporter {
    private static final Log log = LogFactory.getLog(FileListImporter.class);

    private FileListImporter() {
    }

    /**
     * Uses DataFlavor's own file list test, which ClipboardPasteHandler relies on to route a paste
     * here.
     */
    public static boolean isFileListFlavor(final DataFlavor flavor) {
        return flavor.isFlavorJavaFileListType();
    }

    public static void importFiles(final Transferable transferable,
                                   final EditLivePane editorPane,
                                   final DocumentModifier modifier) {
        final Validated<List<File>> files = readFiles(transferable);
        final Validated<List<URI>> uris = Validated.mapAll(files, toUriMapper);
        // handle gets a debug-level line logger built on this class's log; each string it yields
        // is inserted on its own, one insertHtml call per string.
        for (final String imageTag : UriListImporter.parseUris(uris)
                .handle(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log))) {
            log.debug("Inserting HTML from file import: \n" + imageTag);
            CustomAction.insertHtml(editorPane, modifier, imageTag);
        }
    }

    /**
     * File.toURI gives an absolute file: URI, whatever form the File had.
     */
    private static final Mapper<File, URI> toUriMapper = new Mapper<File, URI>() {
        @Override
        public URI apply(final File file) {
            return file.toURI();
        }
    };

    private static Validated<List<File>> readFiles(final Transferable transferable) {
        try {
            final Object transferData = transferable.getTransferData(DataFlavor.javaFileListFlavor);
            // Anything other than a List, null included, is reported as an empty result with an
            // error.
            if (transferData instanceof List) {
                final List dataList = (List) transferData;
                final List<File> files = new LinkedList<File>();
                boolean nonFilesPresent = false;
                // Non-File entries are dropped but remembered, so a mixed list still yields its
                // files together with an error message.
                for (final Object o : dataList) {
                    if (o instanceof File) {
                        final File file = (File) o;
                        files.add(file);
                    } else {
                        nonFilesPresent = true;
                    }
                }
                // An empty list also lands here, so a list with no files always gives an empty
                // result, whatever else it held.
                if (files.isEmpty()) {
                    return Validated.emptyWithError("Data flavour indicated files, but no files found.");
                }
                else if (nonFilesPresent) {
                    return Validated.ofValueWithError(files, "One or more files were found, but there were"
                            + " non-file objects in the clipboard contents.");
                } else {
                    return Validated.ofValue(files);
                }

            } else {
                return Validated.emptyWithError("Data flavour indicated a list of files, but no list found.");
            }
        } catch (final UnsupportedFlavorException e) {
            return Validated.fromThrowable(e);
        } catch (final IOException e) {
            return Validated.fromThrowable(e);
        }
    }
}
