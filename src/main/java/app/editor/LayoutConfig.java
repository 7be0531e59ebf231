package app.editor;

import net.miginfocom.swing.MigLayout;

/**
 * The dialogs' grid layout, set from constraint strings for the whole layout, its columns and its
 * rows ("ins 0", "[pref!][fill,grow]", ...), each component placed by its own ("wrap, span").
 */
public final class LayoutConfig extends MigLayout {

    public LayoutConfig() {
        super();
    }

    public LayoutConfig(String layoutConstraints, String columnConstraints) {
        super(layoutConstraints, columnConstraints);
    }

    public LayoutConfig(String layoutConstraints, String columnConstraints, String rowConstraints) {
        super(layoutConstraints, columnConstraints, rowConstraints);
    }
}
