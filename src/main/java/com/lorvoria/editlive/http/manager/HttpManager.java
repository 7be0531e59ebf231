/*
 * Contract for sending GET, POST, file upload, PUT and HEAD requests, each returning an
 * HttpResponse. The constants are lower-case header names.
 */
package com.lorvoria.editlive.http.manager;

import com.lorvoria.editlive.http.HttpResponse;

import java.io.File;
import java.net.URL;
import java.util.List;

public interface HttpManager {
    String CONTENT_TYPE = "content-type";
    String CONTENT_ENCODING = "content-encoding";
    String CONTENT_LENGTH = "content-length";
    
    HttpResponse get(URL url) ;
    /**
     * Request headers are passed as NameValuePair lists or varargs.
     */
    HttpResponse get(URL url, List<NameValuePair> headers) ;

    HttpResponse post(URL urlGet, String postText, NameValuePair... headerRequest);
    HttpResponse post(URL urlGet, String postBody, List<NameValuePair> formFields, List<NameValuePair> headerRequest);
    HttpResponse postFile(URL urlGet, File file);
    HttpResponse postFile(URL urlGet, File file, String mimeType, List<NameValuePair> formFields, List<NameValuePair> headerRequest);
    HttpResponse putFile(URL urlPut, final File fileToSend);
    HttpResponse headRequest(URL url);
}
