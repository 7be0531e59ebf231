package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Pastes a bitmap image from the clipboard: the image is written to a local PNG file and an IMG
 * tag pointing at it is inserted, to be uploaded with the other local images.
 */
final class SpecialPasteHandler {
    private static final Log log = LogFactory.getLog(SpecialPasteHandler.class);

    private final EditorController config;
    private final DocumentModifier modifier;

    SpecialPasteHandler(EditorController config, DocumentModifier modifier) {
        this.config = config;
        this.modifier = modifier;
    }

    static boolean accepts(DataFlavor flavor) {
        // Only the Java image flavor is accepted. Every other flavor is refused.
        return DataFlavor.imageFlavor.equals(flavor);
    }

    void handle(Transferable transferable, DataFlavor flavor, EditLivePane pane) {
        try {
            final Image image = (Image) transferable.getTransferData(flavor);
            // The image is copied into an ARGB bitmap, so transparency is kept when it is saved as
            // PNG.
            final BufferedImage bitmap = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
            final Graphics2D graphics = bitmap.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            // Disposing releases the graphics once the single draw is done.
            graphics.dispose();
            final File file = ImageFileWriter.writeTempFile(bitmap, "png", "pasted");
            // toURI gives a file: URI, which the IMG src points at.
            CustomAction.insertHtml(pane, modifier, "<img src=\"" + file.toURI() + "\">");
        } catch (UnsupportedFlavorException e) {
            log.error("The clipboard no longer holds an image.", e);
        } catch (IOException e) {
            log.error("Failed to store the pasted image.", e);
        }
    }
}
