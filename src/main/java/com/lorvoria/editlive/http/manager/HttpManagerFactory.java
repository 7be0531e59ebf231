/*
 * Hands out the basic HTTP manager and specialized managers for text, images, input streams and
 * jars, so callers pick one by the kind of content they fetch.
 */
package com.lorvoria.editlive.http.manager;

import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;

public interface HttpManagerFactory {
    HttpManager getBasicManager();
    
    HttpTextManager getTextManager();
    
    HttpImageManager getImageManager();
    
    HttpInputStreamManager getInputStreamManager();
    
    HttpJarManager getJarManager();
}
