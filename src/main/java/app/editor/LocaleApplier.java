/*
 * Sets the editor language from the setLocale parameter when that key exists, then prints the
 * locale in effect to standard error.
 */
package app.editor;

public final class LocaleApplier implements SettingsApplier
{
    private static final ParamKey localeKey = ParamKey.setLocale;

    private final ConstantsHolder constants;

    public LocaleApplier()
    {
        this(new ConstantsHolder());
    }

    private LocaleApplier(final ConstantsHolder constants)
    {
        this.constants = constants;
    }

    @Override
    public final void apply(final ParamAccessor paramAccessor)
    {
        // This tests for the key with existsKey, and the value found is passed to setLanguage
        // unchanged.
        if (paramAccessor.existsKey(localeKey))
        {
            final String setLang = paramAccessor.getValue(localeKey);
            System.err.println("Setting locale to " + setLang);
            EditorSupport.setLanguage(setLang);
        }

        // Printed whether or not a locale was given, so the log always shows the locale actually
        // in use.
        System.err.println("Locale: " + EditorSupport.getLocale().toString());
    }
}
