package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;

/**
 * Reads settings from the editor's configuration.
 */
public final class ConfigSettings {


    // Returns the named setting of the first child item with the given tag, or null if absent.
    public static String getSetting(ELJBean editorPanel, String tagName, String settingName) {
        ConfigItem configItem;
        ConfigItem itemTag;
        // A bean with no configuration, or with no child item of that tag, yields null instead of
        // throwing.
        configItem = editorPanel.getConfig();
        if (configItem != null) {
            if ((itemTag = configItem.getFirstChildItem(tagName)) != null) {
                return itemTag.getSetting(settingName);
            }
        }
        return null;
    }


}
