package app.editor;

/**
 * How the toolbars are shown, as the configuration's toolbars.display names it: docked in the
 * editor, or floating.
 */
public enum DockMode implements Labeled {
    /**
     * The label, not the constant name, is the value toolbars.display uses.
     */
    defaultMode("docked"),
    floating("floating");

    private final String label;

    DockMode(String label) {
        this.label = label;
    }

    @Override
    public String label() {
        return label;
    }
}
