/*
 * Validator that accepts an extension only when ImageUtils.isImageFormat reports it as an image
 * format.
 */
package app.editor;

public final class NameValidator extends BaseValidator {

    public NameValidator() {
        super(ResourceStrings.getString(308));
    }

    @Override
    protected final boolean acceptExtension(final String string) {
        return ImageUtils.isImageFormat(string);
    }
}
