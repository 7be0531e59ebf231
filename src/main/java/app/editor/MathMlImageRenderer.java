/*
 * Turns MathML into an image through the reflected composer and can save it to a file, using the
 * composer key given at construction as the license. renderImage and renderToFile both go through
 * createImage, which strips ids and runs the composer work via Dispatch.awaitValue.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MathMlImageRenderer {
    protected final String codeBase;
    /**
     * Set by each successful render to the value from MathFlowReflector.getDescent and returned by
     * getAscent; it keeps the last value across renders.
     */
    private int ascent;

    public MathMlImageRenderer(final String codeBase) {
        this.codeBase = codeBase;
    }

    public final Maybe<Image> renderImage(final String mathml, final Component component, final MathImageOptions options) {
        return createImage(mathml, component, options.getPointSize(), options.getDpi(), options.getImageType());
    }

    private Maybe<Image> createImage(final String mathml, final Component component, final int pointSize,
                                     final int dpi, final String imageType) {
        log.debug("Retrieving mathml image");
        // No image without MathML, a component, or a Graphics from that component, which AWT gives
        // as null for a component not yet displayable.
        if (mathml == null || component == null || component.getGraphics() == null)
            return Maybe.empty();
        final String stripped = MathMlEditorAction.stripLorvoriaIds(mathml);
        return Dispatch.awaitValue(new Thunk<Maybe<Image>>() {
            public final Maybe<Image> get() {
                try {
                    final Object composer = MathFlowReflector.createComposer(stripped, codeBase, pointSize, dpi, imageType);
                    final Image image = MathFlowReflector.generateImage(composer);
                    ascent = MathFlowReflector.getDescent(composer);
                    return Maybe.some(image);
                } catch (Exception ex) {
                    log.error("Exception while rendering MathML image.", ex);
                    return Maybe.empty();
                }
            }
        });
    }

    public final File renderToFile(final String mathml, final Component component,
                                   final MathImageOptions options) throws IOException {
        int pointSize = options.getPointSize();
        int dpi = options.getDpi();
        String imageType = options.getImageType();
        // An empty result from a failed render is reported through the IOException path.
        final Maybe<Image> rendered = createImage(mathml, component, pointSize, dpi, imageType);
        final Image mathImage;
        try {
            mathImage = rendered.get();
        } catch (RuntimeException ex) {
            throw new IOException("MathML image could not be rendered.", ex);
        }
        // Copies the image into an RGB buffer of its own size with no alpha channel, then writes
        // it using the same image type string.
        final BufferedImage toDraw = new BufferedImage(mathImage.getWidth(component),
                                                       mathImage.getHeight(component),
                                                       BufferedImage.TYPE_INT_RGB);
        final Graphics g = toDraw.getGraphics();
        g.drawImage(mathImage, 0, 0, component);
        g.dispose();
        return ImageFileWriter.writeTempFile(toDraw, imageType, "mathmlequation");
    }

    public final int getAscent() {
        return ascent;
    }

    private static final Log log = LogFactory.getLog(MathMlImageRenderer.class);

}
