/*
 * Works out the URL of the spell-check dictionary jar for an editor bean. An absolute
 * "spellcheck"/"jar" setting is parsed directly. A relative setting, or a missing one, is resolved
 * against the applet download directory, but only when the editor runs as an applet. When the
 * setting is missing, a dictionary is chosen by the global locale. Every outcome is a Validated
 * that carries the URL or an error.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public final class SpellcheckLocator
{
	private final Map<Locale, String> localizedPaths;
	private final String defaultDictionary;
	private SpellcheckLocator(Map<Locale, String> localizedPaths, String defaultDictionary)
	{
		this.localizedPaths = localizedPaths;
		this.defaultDictionary = defaultDictionary;
	}

	public static SpellcheckLocator create(Map<Locale, String> localizedPaths, String defaultDictionary)
	{
		return new SpellcheckLocator(localizedPaths, defaultDictionary);
	}

	public final Validated<URL> getSpellcheckLocation(ELJBean bean)
	{
		final String configuredSpellcheckLocation = ConfigSettings.getSetting(bean, "spellcheck", "jar");
		boolean isApplet = bean.isEditorRunningAsApplet();
		final Validated<URL> spellUrl;
		// Null and empty settings are handled alike, by choosing the locale's dictionary jar.
		if(configuredSpellcheckLocation == null || TextUtils.isEmpty(configuredSpellcheckLocation))
		{
			if(isApplet)
			{
				final String downloadDirectory = bean.getAppletDownloadDirectory().toString();
				// The dictionary name fills the pattern, so a name "abc" gives
				// "dictionaries/abc_4_0.jar".
				final String relativePath = String.format("dictionaries/%s_4_0.jar", getDictionaryForLocale());
				spellUrl = UrlUtils.resolveUrl(downloadDirectory, relativePath);
			}
			else
			{
				spellUrl = Validated.emptyWithError("Could not get spelling location for bean with no jar url");
			}
		}
		else if(isAbsoluteUrl(configuredSpellcheckLocation))
		{
			spellUrl = UrlUtils.parseUrl(configuredSpellcheckLocation);
		}
		else if(isApplet)
		{
			spellUrl = UrlUtils.resolveUrl(bean.getAppletDownloadDirectory().toString(), configuredSpellcheckLocation);
		}
		else
		{
			spellUrl = Validated.emptyWithError("Could not get spelling location for bean with relative jar url");
		}
		final String errorMessage = "Could not get a valid spelling location url";
		// Every branch passes through withError with the same general message.
		return spellUrl.withError(errorMessage);
	}

	private String getDictionaryForLocale()
	{
		final Locale globalLocale = ELJBean.getGlobalLocale();
		// The lookup tries the exact global locale first, such as language plus country, then a
		// locale made from the language alone, then the default dictionary.
		final String localizedPath = this.localizedPaths.get(globalLocale);
		if (localizedPath != null)
		{
			return localizedPath;
		}
		//  Fall back to the language-only locale, then to the default dictionary.
		final String languagePath = localizedPaths.get(new Locale(globalLocale.getLanguage()));
		return languagePath != null ? languagePath : defaultDictionary;
	}

	private static boolean isAbsoluteUrl(String value)
	{
		try
		{
			// A URI is absolute when it has a scheme; strings that fail to parse count as not
			// absolute and go to the relative branches.
			return new URI(value).isAbsolute();
		}
		catch(URISyntaxException ex)
		{
			return false;
		}
	}
}
