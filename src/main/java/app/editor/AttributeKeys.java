package app.editor;

/**
 * Keys the editor keeps in element attributes for its own use; they are never written out as
 * HTML or CSS (StyleUtil.isStyleAttribute is true for them).
 */
public final class AttributeKeys {

    /** The element's resolved style (a ViewAttributeSet), cached until its attributes change. */
    public static final Object RESOLVED_STYLE = new Key("resolvedStyle");

    private AttributeKeys() {
    }

    /** A key of the editor's own. */
    static final class Key {
        /**
         * Used only by toString. Key does not override equals, so it matches by identity alone.
         */
        private final String name;

        /**
         * A second Key with the same name is a different attribute key; only the shared constant
         * matches itself.
         */
        Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
