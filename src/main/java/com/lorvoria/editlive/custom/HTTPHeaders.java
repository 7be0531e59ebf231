package com.lorvoria.editlive.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Custom HTTP request headers
 */
public final class HTTPHeaders {
    /**
     * Duplicate names are allowed and kept in insertion order.
     */
    private final ArrayList<String[]> headers = new ArrayList<String[]>();

    /**
     * @param name  the request headers name
     * @param value the request headers value
     */
    public void addRequestHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /**
     * @return a List of the request headers added.
     */
    public List<String[]> getHeaders() {
        // A read-only view that still reflects headers added later.
        return Collections.unmodifiableList(headers);
    }
}
