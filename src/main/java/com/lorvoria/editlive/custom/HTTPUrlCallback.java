package com.lorvoria.editlive.custom;

import java.net.URL;

/**
 * Set by the host program to rewrite each URL the editor is about to fetch.
 */
public interface HTTPUrlCallback {
    /**
     * Return the URL to fetch instead; returning the argument leaves the request as it was.
     */
    URL transformUrl(URL url);
}
