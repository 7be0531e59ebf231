/*
 * Adds raw body bytes, an optional header lookup and a validated status code to HttpResponse.
 */
package app.editor;

import com.lorvoria.editlive.http.HttpResponse;

import java.io.IOException;

public interface CachedHttpResponse
 extends HttpResponse {

   byte[] getBody() throws IOException;
   Maybe<String> getHeaderList(String key);
   public Validated<Integer> getStatusCodeFuture(); 
}
