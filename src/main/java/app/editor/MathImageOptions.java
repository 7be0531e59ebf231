/*
 * Supplies the point size, DPI and default image format for equation images, asking the
 * configuration on each call instead of storing copies.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;

public final class MathImageOptions {
    private final ConfigSettings config;

    public MathImageOptions(final ConfigSettings config) {
        this.config = config;
    }

    public final int getPointSize() {
        return config.getMathmlPointSize();
    }

    public final int getDpi() {
        return config.getMathmlDpi();
    }

    public final String getImageType() {
        return config.getMathmlDefaultFormat();
    }

}
