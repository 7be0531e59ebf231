/*
 * Holds the controller, base URL and parameters that a config load needs. It routes a config
 * source to whichever of four handlers matches the source's kind, and each handler reads these
 * three fields back.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSource;
import com.lorvoria.editlive.common.EditorController;

import java.net.URL;

final class ConfigCallback extends Consumer_<ConfigSource> {
        final URL url;
        final EditorController controller;
        final ParamAccessor params;

        ConfigCallback(EditorController context, URL base, ParamAccessor params) {
            this.controller = context;
            this.url = base;
            this.params = params;
        }

    @Override
    public void accept(ConfigSource c) {
        c.match(new ContentCallback(this), new DocumentCallback(this), new UrlCallback(this), new FileCallback(this));
    }
}
