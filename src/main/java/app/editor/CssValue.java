package app.editor;

/**
 * The value of a CSS property: the keyword inherit, the keyword initial, or a value of its own.
 */
public abstract class CssValue {

    /**
     * The private constructor limits subclasses to the three factories here, so match only ever
     * meets these cases.
     */
    private CssValue() {
    }

    /** Runs the action or hands on the value that fits this one. */
    public abstract void match(ThunkAction onInherit, ThunkAction onInitial, Consumer_ onValue);

    public static CssValue inherit() {
        return new CssValue() {
            @Override
            public void match(ThunkAction onInherit, ThunkAction onInitial, Consumer_ onValue) {
                onInherit.run();
            }
        };
    }

    public static CssValue initial() {
        return new CssValue() {
            @Override
            public void match(ThunkAction onInherit, ThunkAction onInitial, Consumer_ onValue) {
                onInitial.run();
            }
        };
    }

    /**
     * Exactly one callback runs per match; of(null) hands null to onValue.
     */
    public static CssValue of(final Object value) {
        return new CssValue() {
            @Override
            public void match(ThunkAction onInherit, ThunkAction onInitial, Consumer_ onValue) {
                onValue.accept(value);
            }
        };
    }
}
