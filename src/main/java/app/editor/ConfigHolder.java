/*
 * Holds a config item and an enabled flag, plus a document manager that neither constructor sets.
 * It stays null until setDocumentManager is called.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

public class ConfigHolder {
	
	private ConfigItem configItem;
	private DocumentManager documentManager;
	private boolean enabled = true;

    public ConfigHolder() {
    	// Defaults to no config item and enabled.
    	this(null, true);
    }
    
    public ConfigHolder(ConfigItem item, boolean en) {
    	this.configItem = item;
    	this.enabled = en;
    }
    
    public final ConfigItem getConfigItem() {
        return configItem;
    }
    
    public final boolean isEnabled() {
    	return enabled;
    }
    
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }

    public final void setConfigItem(ConfigItem configItem) {
        this.configItem = configItem;
    }
    
    public final void setDocumentManager(DocumentManager documentManager) {
    	this.documentManager = documentManager;
    }
    
    public final DocumentManager getDocumentManager() {
    	return documentManager;
    }

}
