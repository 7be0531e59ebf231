package com.lorvoria.editlive.plugins;

import java.io.File;

/**
 * Prepares a local image before it is inserted, answering the file to insert in its place.
 */
public interface PreProcessor {
    /**
     * The returned file is inserted in place of the given one.
     */
    File processLocalImage(File file);
}
