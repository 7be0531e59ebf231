package com.lorvoria.editlive.custom;

/**
 * Set by the host program to add headers to the editor's HTTP requests and to receive the
 * responses.
 */
public interface HTTPRequestCallback {

    /** The headers to send with a request for the given path. */
    HTTPHeaders getRequestHeaders(String path);

    /** The headers and body of a response. */
    void setResponse(HTTPHeaders headers, String body);
}
