package com.lorvoria.editlive.common;

import com.lorvoria.editlive.custom.CustomTagController;

import java.net.URL;
import java.nio.charset.Charset;

/**
 * Read-only editor configuration: base URL, charset and the controller used for custom tags.
 */
public interface EditorSettings {

   /**
    * Returns the base url.
    *
    * @return the base url.
    */
   public URL getBaseUrl();

   /**
    * Returns the charset to use.
    */
   public Charset getCharset();

   /**
    * Returns the CustomTagController to be used for custom tags.
    * @return the tag controller to be used.
    */
   public CustomTagController getTagController();

}
