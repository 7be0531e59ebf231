/*
 * Names where a toolbar goes, each position with a label, a sort value and whether a toolbar is
 * shown; OFF alone shows none.
 */
package app.editor;

public enum ToolbarPosition implements Labeled {
    OFF("off", 0, false),
    TOP("top", 1, true),
    BOTTOM("bottom", 3, true);

    public static final ToolbarPosition DEFAULT = BOTTOM;
    public final boolean showsToolbar;
    /**
     * The values are 0, 1 and 3, so sorting on them orders OFF, TOP, BOTTOM.
     */
    public final int sortOrder;
    private final String label;

    ToolbarPosition(final String label, final int sortValue, final boolean showsToolbar) {
        this.showsToolbar = showsToolbar;
        this.sortOrder = sortValue;
        this.label = label;
    }

    @Override
    public String label() {
        return label;
    }
}
