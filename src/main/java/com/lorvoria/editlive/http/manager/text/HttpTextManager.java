package com.lorvoria.editlive.http.manager.text;

import com.lorvoria.editlive.http.manager.HttpManager;

import java.net.URL;

/**
 * Fetches text over HTTP.
 */
public interface HttpTextManager extends HttpManager {

    /**
     * The text at the URL, decoded with the response's charset, or null when it could not be fetched.
     */
    String getString(URL url);

    /**
     * The XML text at the URL, decoded with the charset the document declares, or null when it
     * could not be fetched.
     */
    String getXMLString(URL url);
}
