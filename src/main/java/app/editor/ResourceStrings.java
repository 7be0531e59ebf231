/*
 * Looks up localized UI strings by numeric id in properties bundles chosen by language, caching
 * one bundle per owner class. The file name comes from a language override set by setLanguage,
 * else the current locale, else the default ELJStrings.properties. A missing id falls back to the
 * default file through a separate cache, and a failed load falls back as well. setLanguage clears
 * the caches, refreshes Swing option-pane labels and sets font hints. Bordered text icons for
 * section tags are built and cached here too.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public final class ResourceStrings {

	private static final Log LOG = LogFactory.getLog(ResourceStrings.class);
	/**
	 * When false, getFallbackString returns null for missing ids instead of logging and reading
	 * the default file.
	 */
	private static boolean missingResourceLogging = true;
	/**
	 * Kept apart from bundleCache because it only ever holds default-file bundles, which
	 * setLanguage does not clear.
	 */
	private static final Map<Class<?>, ResourceBundle> fallbackBundles = new HashMap<Class<?>, ResourceBundle>(0);
	private static Locale currentLocale = Locale.getDefault();
	private static String languageOverride;
	private static final Map<Class<?>, ResourceBundle> bundleCache = new HashMap<Class<?>, ResourceBundle>(10);
	private static final Class<ResourceStrings> ownerClass = ResourceStrings.class;
	/**
	 * Set by a trailing "+" passed to setLanguage; every string returned then carries its id.
	 */
	private static boolean showKeyPrefix = false;
	private static final EnumMap<SectionTag, ImageIcon> sectionIconCache = new EnumMap<SectionTag, ImageIcon>(SectionTag.class);

	private static final List<String> supportedLanguages;

	static {
		supportedLanguages = Collections.unmodifiableList(Arrays.asList(
				"ar", "ca", "cs", "da", "de", "el", "es", "fa", "fi", "fr", "he", "hr", "hu", "it", "ja",
				"kk", "ko", "nl", "nb", "pl", "pt", "pt_pt", "ro", "ru", "sk", "sl", "sv", "th", "tr", "uk",
				"zh", "zh_tw"
		));
	}

	private ResourceStrings() {
	}

	public static String getString(int id) {
		return getString(id, ownerClass);
	}

	public static String getString(int id, Class<?> owner) {
		ResourceBundle bundle = ResourceStrings.getBundle(owner, null, bundleCache);
		String r;
		try {
			r = bundle.getString(String.valueOf(id));
			if (!showKeyPrefix) {
				return r;
			}
			// HTML strings get the id after the first "<p...>" tag so that it lands inside the
			// paragraph. For id 12, "<p>Save" becomes "<p>12: Save", and plain "Save" becomes "12:
			// Save".
			int pIndex = r.indexOf("<p");
			if (pIndex < 0) {
				return id + ": " + r;
			}
			int pEndTag = r.indexOf('>', pIndex);
			return r.substring(0, pEndTag + 1) + id + ": " + r.substring(pEndTag + 1);
		} catch (MissingResourceException ex) {
			return getFallbackString(id, owner);
		}
	}

	public static String getFormatted(int id, String[] values) {
		return getFormatted(id, values, ownerClass);
	}

	public static String getFormatted(int id, String value) {
		Class owner = ResourceStrings.ownerClass;
		return getFormatted(id, new String[]{value}, owner);
	}

	public static String getFormatted(int id, String[] values, Class<?> owner) {
		// Placeholders such as {0} and {1} in the looked-up string are filled from values in
		// order.
		return MessageFormat.format(getString(id, owner), (Object[])values);
	}

	/**
	 * The file name is resolved only on a cache miss. Each owner keeps its bundle until
	 * setLanguage clears the cache or overrideBundle replaces it.
	 */
	private static synchronized ResourceBundle getBundle(Class<?> owner, String name, Map<Class<?>, ResourceBundle> cache) {
		ResourceBundle bundle = cache.get(owner);
		if (bundle == null) {

			if (name == null) {
				name = null;
				if (languageOverride != null) {
					name = resolveBundleFile(languageOverride);
				}

				if (name == null) {
					name = resolveBundleFile(getLocale().toString());
				}

				if (name == null) {
					name = "ELJStrings.properties";
				}
			}

			bundle = loadBundle(owner, name);
			cache.put(owner, bundle);

		}
		return bundle;
	}

	private static String getFallbackString(int id, Class<?> owner) {
		if (!missingResourceLogging) {
			return null;

		}
		LOG.debug("Missing resource: " + id);
		ResourceBundle bundle = getBundle(owner, "ELJStrings.properties", fallbackBundles);
		try {
			return bundle.getString(String.valueOf(id));
		} catch (MissingResourceException ex) {
			return "";
		}
	}

	private static ResourceBundle loadBundle(Class<?> owner, String name) {
		try {
			return loadBundleWithFallback(owner, name);
		} catch (Exception e) {
			LOG.error("Failed to initialise languages properties.", e);
		}

		return null;
	}

	/**
	 * Any failure opening the chosen file, errors included, retries once with the default file. A
	 * failure there propagates to loadBundle, which logs it and returns null.
	 */
	private static ResourceBundle loadBundleWithFallback(Class<?> owner, String name) throws IOException {
		try {
			return openBundle(owner, name);
		} catch (Throwable e) {
			LOG.error("Unable to load language strings, falling back to english");
			LOG.debug("Exception while loading " + name, e);
			return openBundle(owner, "ELJStrings.properties");
		}
	}

	private static ResourceBundle openBundle(Class<?> owner, String name) throws IOException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Loading language strings from file " + name + " as a resource of class " + owner.getName());
		}
		InputStream stream = owner.getResourceAsStream(name);

		// Only for this class itself, a resource missing beside the class is retried at the
		// absolute path "/e/" plus the name.
		if (stream == null && owner == ownerClass) {
			stream = ownerClass.getResourceAsStream("/e/" + name);
		}

		try {
			return new PropertyResourceBundle(stream);
		} finally {
			if (stream != null) {
				// The stream is closed after PropertyResourceBundle has read it in full in its
				// constructor.
				stream.close();
			}

		}
	}

	/**
	 * For example, "fr_CA" is lower-cased to "fr_ca", which is not listed, so it falls back to
	 * "fr" and gives "ELJStrings_fr.properties". "pt_PT" stays "pt_pt", which is listed, and
	 * "en_US" gives null, so the default file is used.
	 */
	private static String resolveBundleFile(String language) {
		language = normaliseLanguage(language);
		if (supportedLanguages.contains(language)) {
			return "ELJStrings_" + language + ".properties";
		} else {
			int i = language.indexOf('_');
			if (i > 0) {
				language = language.substring(0, language.indexOf('_'));
			}
			if (supportedLanguages.contains(language)) {
				return "ELJStrings_" + language + ".properties";
			} else {
				return null;
			}
		}
	}

	/**
	 * Maps alternate codes onto list entries: zh_hk to zh_tw, iw to he, and the Norwegian variants
	 * to nb.
	 */
	private static String normaliseLanguage(String language) {
		language = language.toLowerCase();
		if ("zh_hk".equals(language)) {
			return "zh_tw";
		}

		if ("iw".equals(language)) {
			return "he";
		}

		if ("no".equals(language) || "nn".equals(language) || "nn_no".equals(language)) {
			return "nb";
		}

		return language;
	}

	public static Locale getLocale() {
		if (languageOverride != null) {
			// The override is re-parsed on every call and stored, so currentLocale follows the
			// last setLanguage.
			currentLocale = LocaleUtils.parseLocale(languageOverride);
		}
		return currentLocale;
	}

	public static void setLanguage(String language) {
		if (language != null) {
			if (language.endsWith("+")) {
				showKeyPrefix = true;
				// The plus is stripped before the language is stored, so "de+" stores "de" and
				// turns on id prefixes.
				language = language.substring(0, language.length() - 1);
			} else {
				showKeyPrefix = false;
			}
			languageOverride = language;
			// The caches are cleared before the option-pane labels are fetched below, so those
			// labels come from the new language's bundle and icons are re-rendered on next use.
			bundleCache.clear();
			sectionIconCache.clear();

			UIManager.put("OptionPane.cancelButtonText", getString(29, ownerClass));
			UIManager.put("OptionPane.noButtonText", getString(348, ownerClass));
			UIManager.put("OptionPane.okButtonText", getString(200, ownerClass));
			UIManager.put("OptionPane.yesButtonText", getString(347, ownerClass));

			String languageCode = getLanguage();

			boolean useLogicalFonts = "ar".equals(languageCode);
			useLogicalFonts |= "fa".equals(languageCode);
			useLogicalFonts |= "he".equals(languageCode);
			useLogicalFonts |= "ja".equals(languageCode);
			useLogicalFonts |= "ko".equals(languageCode);
			useLogicalFonts |= "th".equals(languageCode);
			useLogicalFonts |= "zh".equals(languageCode);
			useLogicalFonts |= "zh_tw".equals(languageCode);
			// Desktop font hints are turned off for the languages listed above and on for all
			// others.
			Fonts.useDesktopHints(!useLogicalFonts);

		}
	}

	public static void overrideBundle(ResourceBundle bundle) {
		// Replaces only this class's cached bundle; the next setLanguage clears it again.
		bundleCache.put(ownerClass, bundle);
	}


	public static String getLanguage() {
		// With no override this uses currentLocale.getLanguage(), which has no country part.
		// Anything unsupported ends up as "en".
		String lang = normaliseLanguage(languageOverride == null ? currentLocale.getLanguage() : languageOverride);
		// As the bundle is chosen: a language with a country (fr_CA) falls back to the language.
		if (!supportedLanguages.contains(lang) && lang.indexOf('_') > 0) {
			lang = lang.substring(0, lang.indexOf('_'));
		}
		return supportedLanguages.contains(lang) ? lang : "en";
	}

	public static ImageIcon getSectionIcon(SectionTag sectionTag) {
		// Each tag's icon is built once, as its SectionKind label drawn in gray on white with a
		// 1-pixel gray border, and reused until setLanguage clears the cache.
		ImageIcon icon = sectionIconCache.get(sectionTag);
		if (icon != null) {
			return icon;
		}
		String name = SectionKind.forTag(sectionTag).getLabel();
		int size = 1;
		int margin = 3;
		Font textFont = Fonts.getSmallFont();
		Color textColor = Color.GRAY;
		Color bgColour = Color.WHITE;
		Color borderColour = Color.GRAY;
		BasicStroke borderStroke = new BasicStroke(1);

		Allocation allocation = Allocation.of(size, margin, size, margin);
		BufferedImage textImage =
				TextImageRenderer.renderText(
						name,
						textColor,
						bgColour,
						textFont,
						allocation,
						Maybe.some(Pair.of(borderColour, borderStroke))
				);
		icon = new ImageIcon(textImage);
		sectionIconCache.put(sectionTag, icon);
		return icon;
	}
}
