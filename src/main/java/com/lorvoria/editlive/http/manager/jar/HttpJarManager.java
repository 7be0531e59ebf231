package com.lorvoria.editlive.http.manager.jar;

import com.lorvoria.editlive.http.manager.HttpManager;

import java.net.URL;
import java.util.jar.JarFile;

/**
 * Fetches JAR files over HTTP.
 */
public interface HttpJarManager extends HttpManager {

    /**
     * An open JAR file holding the content at the URL, or null when it could not be fetched.
     */
    JarFile getJarFile(URL url);
}
