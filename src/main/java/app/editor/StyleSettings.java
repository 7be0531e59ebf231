package app.editor;

import java.awt.Dimension;

/**
 * Immutable record of which new UI variants are active and which toolbar button size and border
 * override to use. StyleFactory derives it from configuration, and toString shows every value for
 * logging.
 */
public final class StyleSettings {
    /**
     * Shared Dimension objects, whose fields can be changed; a change would show in every settings
     * object that holds them.
     */
    public static final Dimension capsuleButtonSize = new Dimension(6, 4);
    public static final Dimension defaultButtonSize = new Dimension(4, 4);

    public final boolean useCapsuleStyle;
    /**
     * When built by StyleFactory.fromConfig, this holds the tab row decision, not the raw
     * look-and-feel setting.
     */
    public final boolean useLorvoriaLookAndFeel;
    public final boolean tabRowNewUI;
    public final boolean menuBarNewUI;
    public final boolean comboBoxNewUI;
    public final boolean documentNavigatorNewUI;
    public final boolean trackChangesMarginBackground;
    /**
     * Set to capsuleButtonSize or defaultButtonSize by fromConfig, so it shares one of those
     * instances.
     */
    public final Dimension overrideToolbarButtonDimension;
    public final boolean overrideToolbarButtonBorder;

    /**
     * Parameter order matters: all flags are plain booleans, so swapped arguments still compile.
     */
    public StyleSettings(boolean useCapsuleStyle, boolean useLorvoriaLookAndFeel, boolean tabRowNewUI, boolean menuBarNewUI, boolean comboBoxNewUI, boolean documentNavigatorNewUI, boolean trackChangesMarginBackground, Dimension overrideToolbarButtonDimension, boolean overrideToolbarButtonBorder) {
        this.useLorvoriaLookAndFeel = useLorvoriaLookAndFeel;
        this.useCapsuleStyle = useCapsuleStyle;
        this.tabRowNewUI = tabRowNewUI;
        this.menuBarNewUI = menuBarNewUI;
        this.comboBoxNewUI = comboBoxNewUI;
        this.documentNavigatorNewUI = documentNavigatorNewUI;
        this.trackChangesMarginBackground = trackChangesMarginBackground;
        this.overrideToolbarButtonDimension = overrideToolbarButtonDimension;
        this.overrideToolbarButtonBorder = overrideToolbarButtonBorder;
    }

    /**
     * Prints every field in declaration order under the label "LorvoriaUI".
     */
    public final String toString() {
        return "LorvoriaUI { " +
            "useCapsuleStyle=" + useCapsuleStyle +
            ", useLorvoriaLookAndFeel=" + useLorvoriaLookAndFeel +
            ", tabRowNewUI=" + tabRowNewUI +
            ", menuBarNewUI=" + menuBarNewUI +
            ", comboBoxNewUI=" + comboBoxNewUI +
            ", documentNavigatorNewUI=" + documentNavigatorNewUI +
            ", trackChangesMarginBackground=" + trackChangesMarginBackground +
            ", overrideToolbarButtonDimension=" + overrideToolbarButtonDimension +
            ", overrideToolbarButtonBorder=" + overrideToolbarButtonBorder +
            " }";
    }
}
