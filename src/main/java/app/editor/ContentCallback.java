/*
 * Handles a config source given as text by passing the string to the controller, together with the
 * base URL and parameters held on the owning ConfigCallback.
 */
package app.editor;

final class ContentCallback extends Consumer_<String> {
        private ConfigCallback configCallback;

        ContentCallback(ConfigCallback callback) {
            configCallback = callback;
        }
        @Override
        public void accept(String content) {
            configCallback.controller.loadConfigFromString(content, configCallback.url, configCallback.params);
        }
}
