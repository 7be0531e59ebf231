package app.editor;

import java.io.File;

final class FileCallback extends Consumer_<File> {
        private ConfigCallback this_padre;

        FileCallback(ConfigCallback padre) {
            this_padre = padre;
        }
        @Override
        public void accept(File file) {
            // The file is read as text; a read failure produces an empty string and a dialog.
            this_padre.controller.loadConfigFromString(EditLiveFacade.readFileText(file), this_padre.url, this_padre.params);
        }
}
