/*
 * Left and right alignment values, each carrying a lowercase label, with a shared lookup that maps
 * a label string back to its constant.
 */
package app.editor;

public enum TextAlignment implements Labeled {
    Left("left"),
    Right("right");

    /**
     * The lookup is built from the enum class and turns a label such as "left" into a Maybe
     * holding the matching constant.
     */
    public static final Mapper<String, Maybe<TextAlignment>> byName = LabeledEnumLookup.<TextAlignment>lookupFactory(TextAlignment.class);
    private final String value;

    TextAlignment(String value) {
        this.value = value;
    }

    @Override
    public final String label() {
        return this.value;
    }
}
