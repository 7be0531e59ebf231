package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.CacheHeaders;
import app.editor.StreamUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

/**
 * Converts the stream to an Image. Any exception is logged and produces null rather than
 * propagating.
 */
public class ImageConverter implements ContentConverter<Image> {

    private static final long serialVersionUID = -7160817736268601049L;
    private static final transient Log log = LogFactory.getLog(ImageConverter.class);

    /**
     * Returns null for content that looks like HTML or cannot be read as an
     * image.
     */
    @Override
    public Image convert(InputStream contentStream) throws IOException {
        Image image = null;
        if (contentStream != null) {
            InputStream inputStream = new BufferedInputStream(contentStream);
            try {
                // Detection and reading use the raw stream; the buffered wrapper is used only so
                // that it can be closed afterwards.
                if (!CacheHeaders.looksLikeHtml(contentStream)) {
                    image = readImage(contentStream);
                }
            } catch (Exception ex) {
                // Catch all errors so a broken image does not fail the caller.
                log.error("Failed to create image from stream", ex);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    log.debug("Exception closing image input stream", ex);
                }
            }
        }
        return image;
    }

    /**
     * Reads the image with the imageio api; if that fails, falls back onto
     * the toolkit api.
     */
    private static Image readImage(final InputStream is) throws IOException {
        // The bytes are read once so that both ImageIO and the Toolkit fallback can decode the
        // same data.
        final byte[] bytes = StreamUtils.readBytes(is);
        ImageInputStream imageInputStream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        try {
            // ImageIO.read returns null for formats it does not recognise, and in that case the
            // Toolkit fallback is not attempted.
            return ImageIO.read(imageInputStream);
        } catch (IOException ex) {
            //try another way
            log.debug("Error loading image with ImageIO. Falling back to java.awt.Toolkit");
            log.trace("ImageIO error", ex);
            try {
                return Toolkit.getDefaultToolkit().createImage(bytes);
            } catch (Exception ex2) {
                log.debug("Error loading image with java.awt.Toolkit");
                log.trace("Toolkit error", ex2);
            }
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.lorvoria.cache.ContentConverter#setCharset(java.lang.String)
     */
    @Override
    public void setCharset(String charset) {
        //do nothing
    }

}
