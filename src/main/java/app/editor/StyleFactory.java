package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.awt.Dimension;

/**
 * Turns editor configuration and platform information into a StyleSettings. The look-and-feel
 * setting, the operating system checks and the Java build check are combined into one flag per UI
 * area.
 */
public final class StyleFactory {
    /**
     * Fallback with every new-UI flag off, the default button size and the toolbar border override
     * on.
     */
    public static final StyleSettings defaultSettings = new StyleSettings(false, false, false, false, false, false, false, StyleSettings.defaultButtonSize, true);

    static {
        new StyleSettings(true, true, true, true, true, true, true, StyleSettings.capsuleButtonSize, false);
    }

    public static StyleSettings fromConfig(ConfigItem config, PlatformInfo ctx) {
        ArgumentCheck.requireNonNull(config);
        ArgumentCheck.requireNonNull(ctx);

        ConfigItem wysiwygEditor = config.getFirstChildItem("wysiwygEditor");
        // On unless the setting reads "false" in any case. For example "FALSE" turns it off, while
        // a missing item or a missing setting leaves it on.
        boolean useLorvoriaLookAndFeel = wysiwygEditor == null || !"false".equalsIgnoreCase(wysiwygEditor.getSetting("useLorvoriaLookAndFeel"));

        // Needs both the Mac check and a Java build comparison at or above (1, 6, 29).
        boolean macosx106 = EditorUtils.isMacAtLeast7(ctx) && ctx.javaVersion.compareBuild(1, 6, 29).isGreaterOrEqual();
        boolean useCapsuleStyle = useLorvoriaLookAndFeel || EditorUtils.isMac(ctx);
        boolean useEditLiveTabRow = useLorvoriaLookAndFeel || macosx106;
        // The tab row and menu bar variants apply only on Windows; the menu bar variant also needs
        // Windows earlier than version 6.
        boolean tabRowNewUI = useEditLiveTabRow && EditorUtils.isWindows(ctx);
        boolean menuBarNewUI = useEditLiveTabRow && EditorUtils.isWindows(ctx) && !EditorUtils.isWindows6OrLater(ctx);
        boolean comboBoxNewUI = useEditLiveTabRow;
        boolean documentNavigatorNewUI = useLorvoriaLookAndFeel;
        boolean trackChangesMarginBackground = useEditLiveTabRow || EditorUtils.isMacAtLeast7(ctx);
        Dimension overrideToolbarButtonDimension = useCapsuleStyle ? StyleSettings.capsuleButtonSize : StyleSettings.defaultButtonSize;
        // Border override holds only without the capsule style, on Windows or on a Mac that fails
        // the at-least-7 check.
        boolean overrideToolbarButtonBorder = !useCapsuleStyle && (EditorUtils.isWindows(ctx) || EditorUtils.isMac(ctx) && !EditorUtils.isMacAtLeast7(ctx));

        // The second slot, stored as useLorvoriaLookAndFeel, receives useEditLiveTabRow, not the
        // configuration flag read above.
        return new StyleSettings(useCapsuleStyle, useEditLiveTabRow,
            tabRowNewUI, menuBarNewUI, comboBoxNewUI, documentNavigatorNewUI,
            trackChangesMarginBackground,
            overrideToolbarButtonDimension,
            overrideToolbarButtonBorder);
    }
}
