/*
 * Looks up a named toolbar under the bean's inlineToolbars config and turns it into rows of
 * actions through the action controller. The result is empty when either config entry is missing.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

public final class InlineToolbars {

	public static Maybe<List<List<LorvoriaAction>>> getInlineToolbar(final ELJBean bean, final String name) {
		ConfigItem inlineToolbars = bean.getConfig().getFirstChildItem("inlineToolbars");
		if (inlineToolbars != null) {
			ConfigItem itemForName = inlineToolbars.getFirstChildItemWithSetting("inlineToolbar", "name", name);
			if (itemForName != null) {
				// ofNullable maps a null toolbar from the controller to empty as well.
				return Maybe.ofNullable(bean.getActionController().getToolbarFromConfigItem(itemForName));
			}
		}
		
		return Maybe.empty();
	}

}
