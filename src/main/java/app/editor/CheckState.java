/*
 * Three states a setting can hold, each carrying a lowercase label that config text is matched
 * against, plus a helper that picks one of three values by state.
 */
package app.editor;

public enum CheckState implements Labeled {
    True("true"),
    False("false"),
    Hidden("hidden");

    private final String label;

    private CheckState(final String label) {
        this.label = label;
    }

    @Override
    public final String label() { return label; }

    /**
     * b must not be null, because unboxing a null Boolean throws NullPointerException; only True
     * or False come back from here.
     */
    public static CheckState fromBoolean(final Boolean b) { return b ? True : False; }

    public final <T> T select(final T ifTrue, final T ifFalse, final T ifHidden) {
        switch (this) {
            case True: return ifTrue;
            case False: return ifFalse;
            case Hidden: return ifHidden;
            default: throw new Error();
        }
    }
}
