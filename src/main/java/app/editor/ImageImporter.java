/*
 * Mapper step that imports the images referenced in cleaned HTML. Any exception becomes an empty
 * string logged with the failure's description.
 */
package app.editor;

/**
 * Imports the images of cleaned Word HTML.
 */
final class ImageImporter implements Mapper<String, Logged<String>> {

    private static Logged<String> importImages(String html) {
        try {
            return ImageLinkImporter.importImages(html);
        } catch (Exception e) {
            return Logged.withMessage("", "Failed to import MS Office Images.\n" + ExceptionText.describe(e));
        }
    }

    public Logged<String> apply(String input) {
        return importImages(input);
    }
}
