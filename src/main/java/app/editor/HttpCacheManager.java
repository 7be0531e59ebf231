/*
 * Adds the status line, encoding and header lookup of a response to HttpManager.
 */
package app.editor;

import com.lorvoria.editlive.http.manager.HttpManager;

public interface HttpCacheManager
   extends HttpManager {

   String getStatusLine();
   String getEncoding();
   String getHeader(String headerName);

}
