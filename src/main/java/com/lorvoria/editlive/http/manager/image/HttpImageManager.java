package com.lorvoria.editlive.http.manager.image;

import com.lorvoria.editlive.http.manager.HttpManager;

import java.awt.Image;
import java.net.URL;

/**
 * Fetches images over HTTP.
 */
public interface HttpImageManager extends HttpManager {

    /**
     * The image at the URL, or null when it could not be fetched. Blocks until it is read.
     */
    Image getImage(URL url);

    /**
     * Fetches the image in the background and hands it to the callback when done.
     */
    void getImageAsync(URL url, ImageCallback callback);
}
