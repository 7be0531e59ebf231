/*
 * Builds a deferred action that, when run, prints up to three version parameters to standard
 * error, each with its label, and skips any that has no value.
 */
package app.editor;

/**
 * Prints the integration version parameters to standard error.
 */
public final class VersionReporter
{
    /**
     * The accessor is read only when run is called, not when the action is created.
     */
    public static ThunkAction create(final ParamAccessor paramAccessor)
    {
        return new ThunkAction() {

            @Override
            public final void run()
            {
                report(ParamKey.IBMBuildNo, "WCM Version: ");
                report(ParamKey.IBMLorvoriaVersion, "WCM Quillsoft Integration Version: ");
                report(ParamKey.IntegrationVersion, "Integration Version: ");
            }

            private void report(final ParamKey key, final String displayString)
            {
                // Keys without a value print nothing, so no "null" lines appear.
                if (paramAccessor.isSet(key))
                {
                   System.err.println(displayString + paramAccessor.getValue(key));
                }
            }
        };
    }

}
