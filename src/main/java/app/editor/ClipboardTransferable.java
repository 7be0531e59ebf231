/*
 * Offers one serialized HTML snapshot and one plain-text string to Swing clipboard and
 * drag-and-drop transfers, each in several data flavors. The four-argument constructor serializes
 * the pane's current selection through PasteProcessor.serializeSelection and keeps the text it is
 * handed for the plain and local flavors. The no-argument constructor sets up flavors only, so a
 * supported request then yields empty content. getTransferData tries the HTML group first, then
 * the plain group, then the local group, and returns a String, Reader or InputStream to match. The
 * flavor arrays are built once by initFlavors and read by every lookup.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.BadLocationException;

public class ClipboardTransferable implements Transferable {

    private static final Log log = LogFactory.getLog(ClipboardTransferable.class);

    /**
     * Text returned for the plain-text and local flavors; a null value is served as an empty
     * string.
     */
    private String dragSource;
    /**
     * HTML produced by serializeSelection and returned for the four HTML flavors; it stays null
     * when serialization throws.
     */
    private String htmlContent;
    /**
     * All nine flavors in preference order: indices 0 to 3 are HTML, 4 to 6 plain text, 7 and 8
     * local. The group arrays below hold the same objects.
     */
    private DataFlavor[] flavors;
    private DataFlavor[] localFlavors;
    private DataFlavor[] htmlFlavors;
    private DataFlavor[] plainFlavors;

    public ClipboardTransferable() {
        try {
            initFlavors();
        }
        catch (ClassNotFoundException e) {
            log.error("Exception setting up supported clipboard flavors", e);
        }
    }

    public ClipboardTransferable(HtmlConverter converter, EditLivePane pane, String dragSource, ConfigSettings settings) {
        try {
            this.dragSource = dragSource;
            // Serialization runs before initFlavors, and each of the three caught exceptions is
            // logged instead of being passed to the caller.
            htmlContent = PasteProcessor.serializeSelection(converter, pane, settings);
            initFlavors();
        }
        catch (BadLocationException e) {
            ClipboardTransferable.log.error("Attempting to drag from an invalid location.", e);
        }
        catch (IOException e) {
            ClipboardTransferable.log.error("An IO error occurred while starting a drag.", e);
        }
        catch (ClassNotFoundException e) {
            ClipboardTransferable.log.error("Class not found while starting drag.", e);
        }
    }

    /**
     * Sets up the data flavors supported by this object.
     *
     * @throws ClassNotFoundException if there is a problem initialising data flavors
     */
    private void initFlavors() throws ClassNotFoundException {
        // Each MIME string names a representation class that the DataFlavor constructor loads,
        // which is where ClassNotFoundException can come from. The copy offsets 0, 4 and 7 follow
        // from the group sizes 4, 3 and 2.
        flavors = new DataFlavor[9];
        htmlFlavors = new DataFlavor[4];
        htmlFlavors[0] = new DataFlavor("x-editlive/html;class=java.lang.String");
        htmlFlavors[1] = new DataFlavor("text/html;class=java.lang.String");
        htmlFlavors[2] = new DataFlavor("text/html;class=java.io.Reader");
        htmlFlavors[3] = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");
        System.arraycopy(htmlFlavors, 0, flavors, 0, 4);
        plainFlavors = new DataFlavor[3];
        plainFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
        plainFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
        plainFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
        System.arraycopy(plainFlavors, 0, flavors, 4, 3);
        localFlavors = new DataFlavor[2];
        localFlavors[0] = new DataFlavor("application/x-java-jvm-local-objectref;class=java.lang.String");
        // stringFlavor is the serialized-object String flavor, listed last.
        localFlavors[1] = DataFlavor.stringFlavor;
        System.arraycopy(localFlavors, 0, flavors, 7, 2);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        DataFlavor supported[];
        // Equality compares MIME type and representation class, so text/html as a String and
        // text/html as a Reader are separate entries.
        int j = (supported = flavors).length;
        for (int i = 0; i < j; i++) {
            DataFlavor candidate = supported[i];
            if (candidate.equals(flavor)) return true;
        }

        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        boolean is_html;
        {
            // Membership in the HTML group is checked first, so an HTML flavor is always answered
            // from htmlContent.
            boolean is_html_ = false;
            DataFlavor supported[];
            int j = (supported = htmlFlavors).length;
            int i = 0;
            do {
                if (i >= j)
                    break;
                DataFlavor candidate = supported[i];
                if (candidate.equals(flavor)) {
                    is_html_ = true;
                    break;
                }
                i++;
            } while (true);

            is_html = is_html_;
        }
        if (is_html) {
            Object data = null;
            String source = htmlContent;
            DataFlavor df[] = htmlFlavors;
            // The first two HTML flavors return the String itself. Index 2 wraps it in a Reader,
            // and index 3 encodes it as UTF-16, which in Java adds a two-byte byte-order mark, so
            // "ab" becomes 6 bytes.
            if (!df[0].equals(flavor) && !df[1].equals(flavor)) {
                if (df[2].equals(flavor))
                    data = new StringReader(nullToEmpty(source));
                else
                if (df[3].equals(flavor))
                    data = new ByteArrayInputStream(nullToEmpty(source).getBytes("UTF-16"));
            } else {
                data = nullToEmpty(source);
            }
            if (data != null)
                return data;
        }
        boolean is_plain;
        {
            boolean is_plain_ = false;
            if (isPlainFlavor(flavor))
                is_plain_ = true;
            is_plain = is_plain_;
        }
        if (is_plain) {
            Object data = null;
            // Plain flavors serve dragSource, not the HTML. For example, a text/plain Reader
            // request skips the HTML block, matches plainFlavors[1] and gets a StringReader over
            // dragSource.
            String source = dragSource;
            DataFlavor df[] = plainFlavors;
            if (df[0].equals(flavor))
                data = nullToEmpty(source);
            else
            if (df[1].equals(flavor))
                data = new StringReader(nullToEmpty(source));
            else
            if (df[2].equals(flavor))
                data = new ByteArrayInputStream(nullToEmpty(source).getBytes("UTF-16"));
            if (data != null)
                return data;
        }
        boolean is_local;
        {
            boolean is_local_ = false;
            if (isLocalFlavor(flavor))
                is_local_ = true;
            is_local = is_local_;
        }
        // Both local flavors return the plain string; a flavor in none of the three groups ends in
        // UnsupportedFlavorException.
        if (is_local && (localFlavors[0].equals(flavor) || localFlavors[1].equals(flavor)))
            return nullToEmpty(dragSource);
        else
            throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Lets a missing snapshot or drag text be served as an empty value instead of null.
     */
    private static String nullToEmpty(String s) {
        String result = s;
        if (s == null)
            result = "";
        return result;
    }

    private boolean isPlainFlavor(DataFlavor flavor) {
        DataFlavor supported[];
        int j = (supported = plainFlavors).length;
        for (int i = 0; i < j; i++) {
            DataFlavor plainFlavor = supported[i];
            if (plainFlavor.equals(flavor)) return true;
        }

        return false;
    }

    private boolean isLocalFlavor(DataFlavor flavor) {
        DataFlavor supported[];
        int j = (supported = localFlavors).length;
        for (int i = 0; i < j; i++) {
            DataFlavor df = supported[i];
            if (df.equals(flavor)) return true;
        }

        return false;
    }
}
