/*
 * Holds the size chooser's components as plain Component references, so other code can place or
 * inspect them without reaching into SizeChooser.
 */
package app.editor;

import java.awt.Component;

public final class SizeControls {

    public final Component keepRatioBox;
    public final Component widthLabel;
    public final Component widthField;
    public final Component heightLabel;
    public final Component heightField;
    public final Component customSizeBox;
    /**
     * The panel already contains the other six components, so adding it alone places the whole
     * chooser.
     */
    public final Component panel;
    
    public SizeControls(Component keepRatioBox, Component widthLabel, Component widthField, Component heightLabel,
            Component heightField, Component customSizeBox, Component panel) {
        this.keepRatioBox = keepRatioBox;
        this.widthLabel = widthLabel;
        this.widthField = widthField;
        this.heightLabel = heightLabel;
        this.heightField = heightField;
        this.customSizeBox = customSizeBox;
        this.panel = panel;
    }
}
