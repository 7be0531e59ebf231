package com.lorvoria.editlive.http.manager.image;

import java.awt.Image;

/**
 * Receives an image fetched in the background.
 */
public interface ImageCallback {

    /**
     * Called once the fetch is over, on the event thread.
     * @param image The image, or null when none could be read.
     * @param error True when the image was read but could not be loaded.
     */
    void imageLoaded(Image image, boolean error);
}
