/*
 * Handles a config source given as a parsed DOM document by loading it through the controller,
 * with the base URL and parameters taken from the owning ConfigCallback.
 */
package app.editor;

import org.w3c.dom.Document;

final class DocumentCallback extends Consumer_<Document> {
        private ConfigCallback configCallback;

        DocumentCallback(ConfigCallback callback) {
            configCallback = callback;
        }
        @Override
        public void accept(Document document) {
            configCallback.controller.loadConfigFromDocument(document, configCallback.url, configCallback.params);
        }
}
