/*
 * Reaches an external equation editor and image composer only through reflection, so nothing here
 * links to that library at compile time. ensureLoaded must succeed first: it resolves the classes
 * from this class's loader or from a jar fetched relative to the code base, and caches
 * constructors, methods and constants in static fields. showEditor, getFormattedMathMl,
 * createComposer, generateImage and getDescent then invoke those cached members, while the key
 * helpers pick from configuration and license which key, if any, is handed over.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.awt.Image;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JFrame;

public final class MathFlowReflector {

    private MathFlowReflector() {
        //i'm a static class
    }

    /**
     * Returns true at once when already loaded, and false when the cached loader reports its jar
     * as not loaded. Any exception during lookup, such as a missing class or member, is logged and
     * becomes false, so callers need only check the result.
     */
    public static boolean ensureLoaded(final EditorController editor, final boolean download) {
        if (isLoaded()) return true;
        try {
            final ClassLoader loader;
            final URL baseUrl = editor.getCodeBase();
            // A null code base means the library is expected on the class path of this class.
            if (baseUrl == null) {
                log.debug("Loading MathML classes from default classpath");
                loader = MathFlowReflector.class.getClassLoader();
            }
            else {
                log.debug("Downloading MathML jar from server");
                // The jar name is resolved as a relative reference against the code base URL.
                final URL url = new URL(baseUrl, "WebEQLorvoria.jar");
                final ClassLoaderCache cache = new ClassLoaderCache();
                ClassLoader cl = cache.getLoader(url, download);
                // The cache must hand back a PluginClassLoader; any other type throws
                // ClassCastException, which the catch below turns into false.
                if (!((PluginClassLoader)cl).isLoaded()) return false;
                loader = cl;
            }
            // isLoaded is tested again inside the lock, so a caller that waited here while another
            // thread finished loading returns without resolving everything a second time.
            synchronized (lock) {
                if (isLoaded()) return true;
                styleConfigClass = loader.loadClass("webeq3.app.StyleConfigurationInfo");
                final Class<?> editorClass = loader.loadClass("com.dessci.mathflow.sdk.editor.StyleEditorDialog");
                // The signature must match exactly: owner frame, an object, the key string, an int
                // constant and a style configuration instance, in the order showEditor passes
                // them.
                editorConstructor = editorClass.getConstructor(
                        JFrame.class, Object.class, String.class, Integer.TYPE, styleConfigClass);
                setTitleMethod = editorClass.getMethod(
                        "setTitle", String.class);
                setMathMlMethod = editorClass.getDeclaredMethod(
                        "setMathML", String.class);
                showMethod = editorClass.getDeclaredMethod("show");
                getFormattedMathMlMethod = editorClass.getDeclaredMethod(
                        "getFormattedMathML", Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE);
                addWindowListenerMethod = editorClass.getMethod(
                        "addWindowListener", WindowListener.class);
                getCallbackInfoMethod = editorClass.getMethod(
                        "getCallbackInfo");
                // Static int constants are read with getInt(null); COMPLETED is later compared
                // with the dialog's callback result.
                completedValue = editorClass.getDeclaredField(
                        "COMPLETED").getInt(null);

                final Class<?> composerClass = loader.loadClass("com.dessci.mathflow.sdk.composer.EquationComposer");
                composerConstructor = composerClass.getConstructor();
                setLicenseMethod = composerClass.getDeclaredMethod(
                        "SetLicense", String.class);
                setDpiMethod = composerClass.getDeclaredMethod(
                        "SetDPI", Integer.TYPE);
                setImageTypeMethod = composerClass.getDeclaredMethod(
                        "SetImageType", String.class);
                setPointSizeMethod = composerClass.getDeclaredMethod(
                        "SetPointSize", Integer.TYPE);
                setPaddingMethod = composerClass.getDeclaredMethod(
                        "SetPadding", Integer.TYPE);
                setComposerMathMlMethod = composerClass.getDeclaredMethod(
                        "SetMathML", String.class);
                generateImageDataMethod = composerClass.getDeclaredMethod(
                        "GenerateImageData");
                getAscentMethod = composerClass.getDeclaredMethod(
                        "GetAscent");
                getHeightMethod = composerClass.getDeclaredMethod(
                        "GetHeight");
                dessciKey = loader.loadClass("com.dessci.mathflow.sdk.license.LicenseConstants").getField("DESSCI_KEY").getInt(null);

                styleConfigConstructor = styleConfigClass.getConstructor();
                setTreatWindowClosingAsOkMethod = styleConfigClass.getDeclaredMethod("setTreatWindowClosingAsOK", Boolean.TYPE);
                setHelpMethod = styleConfigClass.getDeclaredMethod("setHelp", Integer.TYPE, String.class);
                htmlHelpId = loader.loadClass("webeq3.util.HelpInfo").getField("HTML_HELP").getInt(null);
            }
            return isLoaded();
        } catch (Exception e) {
            log.error("MathML not available.", e);
            return false;
        }
    }

    /**
     * Reports whether the constructors and methods listed below are non-null, reading them under
     * the same lock ensureLoaded writes them under.
     */
    public static boolean isLoaded() {
        synchronized (lock) {
            return editorConstructor != null && setTitleMethod != null && setMathMlMethod != null
                   && showMethod != null && getFormattedMathMlMethod != null && addWindowListenerMethod != null
                   && composerConstructor != null && setLicenseMethod != null && setDpiMethod != null
                   && setImageTypeMethod != null && setPointSizeMethod != null
                   && setComposerMathMlMethod != null && generateImageDataMethod != null
                   && styleConfigConstructor != null && setTreatWindowClosingAsOkMethod != null
                   && setHelpMethod != null;
        }
    }

    /**
     * Uses the cached members directly, so ensureLoaded must have succeeded. After show returns, a
     * callback value equal to the completed constant hands the dialog to the listener for
     * insertion; every failure is logged and swallowed.
     */
    public static void showEditor(final JFrame frame, final String mathml, final String key,
                                  final MathMlEditorAction listener, final String documentationUrl) {
        try {
            final Object styleConfig = styleConfigConstructor.newInstance();
            setTreatWindowClosingAsOkMethod.invoke(styleConfig, false);
            // setHelp is called only for a non-null, non-empty URL.
            if (documentationUrl != null && !documentationUrl.isEmpty()) {
                setHelpMethod.invoke(styleConfig, htmlHelpId, documentationUrl);
            }

            final Object editor = editorConstructor.newInstance(frame, "EditLive", key, dessciKey, styleConfig);
            setTitleMethod.invoke(editor, ResourceStrings.getString(1528));
            if (mathml != null) setMathMlMethod.invoke(editor, mathml);
            showMethod.invoke(editor);
            if ((Integer)getCallbackInfoMethod.invoke(editor) == completedValue) listener.sendMathMl(editor);
        } catch (Exception e) {
            log.error("Unable to show MathML Editor", e);
        }
    }

    /**
     * The fixed arguments are passed through unchanged and the result is trimmed. Any failure,
     * including a null result reaching trim, is logged and gives an empty string, which sendMathMl
     * treats as nothing to insert.
     */
    public static String getFormattedMathMl(final Object editor) {
        try { return ((String)getFormattedMathMlMethod.invoke(editor, 0, 0, 1, "", 1)).trim(); }
        catch (Exception e) {
            log.error("Unable to show MathML Editor", e); return ""; }
    }

    /**
     * Setters run in this order: license (the base argument), DPI, image type, point size, MathML,
     * then a padding of 1. Reflection failures are thrown to the caller rather than logged.
     */
    public static Object createComposer(final String math, final String base, final int size,
                                        final int dpi, final String type)
            throws IllegalArgumentException, InvocationTargetException, InstantiationException, IllegalAccessException {
        final Object composer = composerConstructor.newInstance();
        setLicenseMethod.invoke(composer, base);
        setDpiMethod.invoke(composer, dpi);
        setImageTypeMethod.invoke(composer, type);
        setPointSizeMethod.invoke(composer, size);
        setComposerMathMlMethod.invoke(composer, math);
        setPaddingMethod.invoke(composer, 1);
        return composer;
    }

    public static Image generateImage(final Object composer) throws IllegalArgumentException, IllegalAccessException,
                                                                    InvocationTargetException {
        return (Image)generateImageDataMethod.invoke(composer);
    }

    /**
     * Returns height minus ascent: height 30 and ascent 22 give 8.
     */
    public static int getDescent(final Object composer) throws IllegalArgumentException, IllegalAccessException,
                                                               InvocationTargetException {
        final int ascent = (Integer)getAscentMethod.invoke(composer);
        return (Integer)getHeightMethod.invoke(composer) - ascent;
    }

    /**
     * A non-empty editor key from configuration is used as is; otherwise resolveKey decides from
     * the license.
     */
    public static String getEditorKey(final License activeLicense, final ConfigSettings config) {
        return resolveKey(activeLicense, "MATHFLOW-EDITOR-KEY",
                          config.getSetting("otherLicenses.webeqLicense.key"));
    }

    /**
     * Same as getEditorKey, but reads the composer key setting and falls back to the composer key
     * name.
     */
    public static String getComposerKey(final License license, final ConfigSettings config) {
        return resolveKey(license, "MATHFLOW-COMPOSER-KEY",
                          config.getSetting("otherLicenses.webeqLicense.equationcomposerkey"));
    }

    /**
     * Checks in order: a non-empty configured key is returned; a null license, a license allowing
     * the equation editor, or one active when checked with true each yield the fixed key;
     * otherwise null. Example: empty config and a present license that is neither gives null, and
     * openEditor then shows an error.
     */
    private static String resolveKey(final License activeLicense, final String key, final String keyFromConfig) {
        // The configured key is logged only as *** or as an empty string, never as its value.
        log.debug("Key From Config: '" + (keyFromConfig == null || keyFromConfig.isEmpty() ? "" : "***")
                  + "'  License: " + activeLicense);
        final String foundKey;
        if (keyFromConfig != null && !keyFromConfig.isEmpty()) {
            log.debug("Using equation editor key provided in configuration file");
            foundKey = keyFromConfig;
        }
        else if (activeLicense == null) {
            log.debug("In trial period, allowing equation editor.");
            foundKey = key;
        }
        else if (activeLicense.isEqEditor()) {
            log.debug("License allows equation editor");
            foundKey = key;
        }
        else if (activeLicense.isActive(true)) {
            log.debug("Licensed for enterprise edition (or trial started), so equation editor is allowed.");
            foundKey = key;
        }
        else {
            foundKey = null;
        }
        if (foundKey == null) log.debug("Equation Editor Key was null, not loading");
        return foundKey;
    }

    /**
     * Written only inside ensureLoaded under lock; the other methods read them without the lock
     * and assume loading succeeded.
     */
    private static int htmlHelpId;
    private static int completedValue;
    private static Constructor<?> composerConstructor;
    private static Method setPointSizeMethod;
    private static Method setComposerMathMlMethod;
    private static Method setLicenseMethod;
    private static Method setDpiMethod;
    private static Method setImageTypeMethod;
    private static Method generateImageDataMethod;
    private static Constructor<?> editorConstructor;
    private static Method setMathMlMethod;
    private static Method setTitleMethod;
    private static Method showMethod;
    private static Method getFormattedMathMlMethod;
    private static Method addWindowListenerMethod;
    private static Method setTreatWindowClosingAsOkMethod;
    private static Method setHelpMethod;
    private static Method getCallbackInfoMethod;
    private static Constructor<?> styleConfigConstructor;
    private static Method setPaddingMethod;
    private static Method getAscentMethod;
    private static Method getHeightMethod;
    private static Class<?> styleConfigClass;
    private static int dessciKey;
    private static final Object lock = new Object();
    private static final Log log = LogFactory.getLog(MathFlowReflector.class);

}
