/*
 * Read view of an HTTP response: status code and message, charset, a not-modified flag, headers by
 * name, and the body as a stream or a string.
 */
package com.lorvoria.editlive.http;

import java.io.InputStream;
import java.util.List;

public interface HttpResponse {
    int getResponseCode();

    String getResponseMessage();

    String getCharset();

    boolean isNotModified();

    String getResponseHeader(String header);

    List<String> getResponseHeaders(String header);

    List<String> getResponseHeaderNames();

    InputStream getInputStream();

    String getResponseBody();
}
