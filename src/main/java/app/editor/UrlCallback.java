/*
 * Handles a config source given as a URL by letting the controller load it, using the base URL and
 * parameters from the owning ConfigCallback.
 */
package app.editor;

import java.net.URL;

final class UrlCallback extends Consumer_<URL> {
        private ConfigCallback configCallback;

        UrlCallback(ConfigCallback callback) {
            configCallback = callback;
        }
        @Override
        public void accept(URL configUrl) {
            configCallback.controller.loadConfigFromUrl(configUrl, configCallback.url, configCallback.params);
        }
}
