/*
 * Registers a JVM-wide URL stream handler factory that serves the "data" protocol through
 * CachedUrlConnection and leaves other protocols to the JDK. install delegates to INSTALLER, an
 * action wrapped by Memoize.memoize, which performs the registration.
 */
package com.lorvoria.editlive.http.manager;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.CachedUrlConnection;
import app.editor.ExceptionUtil;
import app.editor.Memoize;
import app.editor.ThunkAction;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Installs a stream handler for data URIs.
 */
public final class DataUrlSupport {
    private DataUrlSupport() {}
    
    public static void install() {
        INSTALLER.run();
    }
    
    private static final URLStreamHandler DATA_STREAM_HANDLER = new URLStreamHandler() {
        protected final URLConnection openConnection(final URL url) throws IOException {
            return CachedUrlConnection.open(url);
        }
    };
    
    private static final URLStreamHandlerFactory HANDLER_FACTORY = new URLStreamHandlerFactory() {
        public final URLStreamHandler createURLStreamHandler(final String protocol) {
            if ("data".equals(protocol)) {
                return DATA_STREAM_HANDLER;
            } else {
                // Returning null makes java.net.URL fall back to its built-in handler for that
                // protocol.
                return null;
            }
        }
    };
    
    private static final ThunkAction INSTALLER = Memoize.memoize(new ThunkAction() {
        public final void run() {
            try {
                // java.net.URL accepts a factory only once per JVM and throws an Error on any
                // later call, so a second registration lands in the catch, which logs and then
                // passes the error to ExceptionUtil.rethrowFatal.
                URL.setURLStreamHandlerFactory(HANDLER_FACTORY);
            } catch (Error e) {
                LOG.error("Unable to set URL Stream Handler Factory in java.net.URL - it's already been " +
                          "set. It's likely it was set by another instance of EditLive - if so, all good. " +
                          "If it was set by another Java app, data URIs may not work. ");
                ExceptionUtil.rethrowFatal(e);
            }
        }
    });
    
    /**
     * Static fields initialize in textual order, so LOG is still null while INSTALLER is being
     * built; run must not execute during that step.
     */
    private static final Log LOG = LogFactory.getLog(DataUrlSupport.class);
}
