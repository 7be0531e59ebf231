package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.Consumer_;
import app.editor.WebPageExtensionValidator;
import app.editor.FileChooser;
import app.editor.Maybe;
import app.editor.ResourceStrings;
import app.editor.TextFiles;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Defines funcions to open files from disk and return their contents
 */
public final class HtmlFileOpener {
    private static final Log log = LogFactory.getLog(HtmlFileOpener.class);

    private HtmlFileOpener() {}

    /**
     * Show a file-chooses and pass the contents of the selected file to the given callback
     *
     * @param parent    parent window to attach the file-chooser dialog to
     * @param handle    callback to which the loaded file should be passed
     */
    public static void openHtmlFile(Component parent, Consumer_<LoadedFile> handle) {
        promptAndRead(parent).ifPresent(handle);
    }

    /**
     * Show a file-chooser and then attempt to read text from the selected file into a String. If a file is selected
     * but an error occurs an error message will be shown, and the operation will return the empty value.
     *
     * @param parent    parent window to attach the file-chooser dialog to
     * @return          a new File with its String contents if the operation completes successfully,
     *                  or the empty value otherwise
     */
    private static Maybe<LoadedFile> promptAndRead(Component parent) {
        File file;

        // A null file means the chooser was cancelled, which yields the empty value without any
        // error dialog.
        if ((file = FileChooser.showFileDialog(parent, ResourceStrings.getString(1097), new WebPageExtensionValidator(), "open")) != null) {
            try {
                final File selectedFile = file;
                String result = TextFiles.readFile(file);
                //lets find out if this has an encoding
                String lower = result.toLowerCase();
                String chars="";
                // look for the charset of a <meta http-equiv="Content-Type" content="...; charset=..."> tag
                for(int i=lower.indexOf("<meta");i>=0;i=lower.indexOf("<meta", i+1)) {
                    int e=lower.indexOf('>', i);
                    if(e>=0) {
                        String frag=result.substring(i, e);
                        // Checks for indexOf > 0 are safe because each fragment begins with
                        // "<meta", so a match is never at index 0.
                        if(frag.toLowerCase().indexOf("http-equiv")>0 &&
                                frag.toLowerCase().indexOf("content-type")>0) {
                            int cs;
                            if((cs=frag.toLowerCase().indexOf("charset="))>0) {
                                int ce = frag.indexOf('"', cs);
                                if(ce>0) {
                                    chars=frag.substring(cs+8, ce).trim();
                                }
                            }
                        }
                    }
                }
                // The file is read a second time, in the declared encoding, only when a charset
                // was found; a bad charset name ends in the error dialog.
                if(!chars.isEmpty()) {
                    result = TextFiles.readFileWithEncoding(selectedFile, chars);
                }
                return Maybe.some(new LoadedFile(file, result));
            } catch (Exception ex) {
                log.error("Unable to open selected file", ex);
                JOptionPane.showMessageDialog(parent,
                        ResourceStrings.getString(61),
                        ResourceStrings.getString(68),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        return Maybe.empty();
    }
}
