package app.editor;

import java.net.URL;

final class UrlCallback extends Consumer_<URL> {
        private ConfigCallback this_padre;

        UrlCallback(ConfigCallback padre) {
            this_padre = padre;
        }
        @Override
        public void accept(URL configUrl) {
            // The config URL is separate from the base URL used for resolving.
            this_padre.controller.loadConfigFromUrl(configUrl, this_padre.url, this_padre.params);
        }
}
