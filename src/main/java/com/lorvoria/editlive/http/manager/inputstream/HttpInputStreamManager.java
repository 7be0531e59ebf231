package com.lorvoria.editlive.http.manager.inputstream;

import com.lorvoria.editlive.http.manager.HttpManager;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches content over HTTP as a stream.
 */
public interface HttpInputStreamManager extends HttpManager {

    /**
     * A stream of the content at the URL, or null when it could not be fetched.
     */
    InputStream getInputStream(URL url);
}
