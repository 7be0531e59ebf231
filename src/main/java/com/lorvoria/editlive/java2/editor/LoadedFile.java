package com.lorvoria.editlive.java2.editor;

import java.io.File;

/**
 * Store a file and its String contents
 */
public final class LoadedFile {
    /**
     * The file chosen by the user, paired with its decoded text.
     */
    public final File file;
    public final String content;

    public LoadedFile(File file, String content) {
        this.file = file;
        this.content = content;
    }
}
