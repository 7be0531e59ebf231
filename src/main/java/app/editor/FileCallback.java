/*
 * Handles a config source given as a file. Its text is read with readFileText, so a failed read
 * passes "" to the controller as the config text.
 */
package app.editor;

import java.io.File;

final class FileCallback extends Consumer_<File> {
        private ConfigCallback configCallback;

        FileCallback(ConfigCallback callback) {
            configCallback = callback;
        }
        @Override
        public void accept(File file) {
            configCallback.controller.loadConfigFromString(EditLiveFacade.readFileText(file), configCallback.url, configCallback.params);
        }
}
