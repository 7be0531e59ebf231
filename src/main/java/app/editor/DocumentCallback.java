package app.editor;

import org.w3c.dom.Document;

final class DocumentCallback extends Consumer_<Document> {
        private ConfigCallback this_padre;

        DocumentCallback(ConfigCallback padre) {
            this_padre = padre;
        }
        @Override
        public void accept(Document document) {
            // An already parsed DOM is loaded without reading any text.
            this_padre.controller.loadConfigFromDocument(document, this_padre.url, this_padre.params);
        }
}
