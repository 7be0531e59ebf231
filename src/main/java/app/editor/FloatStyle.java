package app.editor;

/**
 * The CSS float of an embedded media element, chosen in the media dialogs.
 */
public enum FloatStyle {
    NONE("none"),
    LEFT("left"),
    RIGHT("right");

    private final String value;

    FloatStyle(String value) {
        this.value = value;
    }

    /**
     * The float style a CSS float value names, compared without case; empty for any other value.
     */
    public static final Mapper<String, Maybe<FloatStyle>> PARSER = new Mapper<String, Maybe<FloatStyle>>() {
        public Maybe<FloatStyle> apply(String value) {
            for (FloatStyle style : values()) {
                // The value is trimmed first, so " left " gives LEFT; a null value throws.
                if (style.value.equalsIgnoreCase(value.trim())) return Maybe.some(style);
            }
            return Maybe.empty();
        }
    };

    /**
     * The value written for the CSS float property.
     */
    public String value() {
        return value;
    }

    @Override
    public String toString() {
        // Gives the CSS value, not the constant's name, so valueOf can't read it back.
        return value;
    }
}
