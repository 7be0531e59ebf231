package com.lorvoria.editlive.custom;

import java.io.File;

/**
 * Set by the host program to upload local files (such as images) itself; it answers the URL the
 * uploaded file is reached at.
 */
public interface FileUploader {
    /**
     * Return the URL the uploaded copy is reached at, not the local path.
     */
    String uploadFile(File file);
}
