package app.editor;

/**
 * A named character of HTML, such as amp or nbsp.
 */
final class HtmlEntity {

    /**
     * The name as the DTD declares it; find matches it case-sensitively.
     */
    final String name;

    HtmlEntity(String name) {
        this.name = name;
    }
}
