package app.editor;

final class ContentCallback extends Consumer_<String> {
        private ConfigCallback this_padre;

        ContentCallback(ConfigCallback padre) {
            this_padre = padre;
        }
        @Override
        public void accept(String content) {
            // Inline config text is resolved against the stored base URL.
            this_padre.controller.loadConfigFromString(content, this_padre.url, this_padre.params);
        }
}
