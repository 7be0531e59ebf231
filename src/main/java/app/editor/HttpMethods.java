package app.editor;

/**
 * HTTP Methods.
 */
public final class HttpMethods {

  /**
   * HTTP Method names.
   */
  public enum HttpMethod {

    /**
     * Standard HTTP HEAD method.
     */
    HEAD("HEAD"),
    
    /**
     * Standard HTTP GET method.
     */
    GET("GET"),
    
    /**
     * Standard HTTP POST method.
     */
    POST("POST");

    /**
     * Wire name of the method, which is returned by toString.
     */
    private final String value;
    
    private HttpMethod(String value) {
      this.value = value;
    }
    
    @Override
    public final String toString() {
      return value;
    }
  }
}
