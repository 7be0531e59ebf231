package app.editor;

/**
 * Where the editor's view tabs sit, as the configuration's wysiwygEditor.tabPlacement names it.
 */
public enum TabPlacement implements Labeled {
    TOP("top"),
    BOTTOM("bottom");

    public static final TabPlacement DEFAULT = TOP;

    /**
     * The configuration's name for this placement: "top" or "bottom".
     */
    private final String label;

    TabPlacement(String label) {
        this.label = label;
    }

    @Override
    public String label() {
        return label;
    }
}
