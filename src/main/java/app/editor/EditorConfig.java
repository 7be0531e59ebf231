/*
 * Reads typed editor settings from two sources and converts each raw string with a SettingReader
 * parser. Startup mode, tab hiding and the crash action come from the ParamAccessor. Tooltip and
 * content-loading flags come from the ConfigSource by string key.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.java2.config.ConfigSource;
import com.lorvoria.editlive.mode.EditorMode;

public final class EditorConfig {

	private final ConfigSource config;
	private final ParamAccessor settings;

	public EditorConfig(ConfigSource config, ParamAccessor settings) {
		this.config = config;
		this.settings = settings;
	}

	public final EditorMode getStartupMode() {
		return getSetting(ParamKey.startupMode, SettingReader.MODE_PARSER);
	}

	public final boolean isHideTabsInBrowser() {
		return getSetting(ParamKey.hideTabsInBrowser, SettingReader.VISIBLE_PARSER);
	}

	public final Maybe<JsCallKey> getCrashAction() {
		// A crash action exists only when the function parameter parses to a call. The crash
		// action text, when present, is then paired with that call into a JsCallKey.
		return getSetting(ParamKey.crashActionFunction, SettingReader.CALL_PARSER).flatMap(new Mapper() {
			@Override
			public final Object apply(Object value) {
				JSFunctionCall call = (JSFunctionCall) value;
				return getSetting(ParamKey.crashActionText, SettingReader.OPTIONAL_STRING_PARSER).map(new JsFunctionCallMapper(call));
			}
		});
	}

	public final boolean isTooltipsDisabled() {
		return getConfigValue("wysiwygEditor.disabletooltips", SettingReader.ENABLED_PARSER);
	}

	public final Boolean getLoadContentOnSwingThread() {
		return getConfigValue("wysiwygEditor.loadContentOnSwingThread", SettingReader.READ_ONLY_PARSER);
	}

	private <T> T getSetting(ParamKey param, Mapper<String, T> converter) {
		this.settings.existsKey(param);
		// The converter receives the raw value as it comes from getValue.
		return converter.apply(this.settings.getValue(param));
	}

	private <T> T getConfigValue(String key, Mapper<String, T> converter) {
		return converter.apply(this.config.getSetting(key));
	}
}
