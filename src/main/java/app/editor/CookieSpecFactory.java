/*
 * Returns a new CookieFormatter as the default NameResolver. When the class loads, it warns once
 * if the cookiespec system property is set to a value outside the three accepted names.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public abstract class CookieSpecFactory {

  private static Log log = LogFactory.getLog(CookieSpecFactory.class);

  public static NameResolver createDefault() {
    return new CookieFormatter();
  }

  static  {
    String s = System.getProperty("apache.commons.httpclient.cookiespec");
    // The names are compared without regard to case, and an unset property gives null, which logs
    // nothing. For example "rfc2109" passes silently and "strict" logs a warning.
    if (!"COMPATIBILITY".equalsIgnoreCase(s) && !"NETSCAPE_DRAFT".equalsIgnoreCase(s) && !"RFC2109".equalsIgnoreCase(s) && s != null) log.warn((new StringBuilder()).append("Unrecognized cookiespec property '").append(s).append("' - using default").toString());
  }

}
