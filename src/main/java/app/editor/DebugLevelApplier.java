/*
 * Sets the logging level from the DebugLevel parameter when it has a value, then calls the
 * loader's loadDebugLevel in every case.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.LogFactory;

public final class DebugLevelApplier implements SettingsApplier
{

    @Override
    public final void apply(final ParamAccessor paramAccessor)
    {
        // isSet means the parameter has a non-null value, so a missing value leaves the level
        // unchanged.
        if (paramAccessor.isSet(ParamKey.DebugLevel))
        {
            final String debugLevel = paramAccessor.getValue(ParamKey.DebugLevel);
            System.err.println("Setting debug level to " + debugLevel);
            LogFactory.setLevel(debugLevel);
        }

        com.lorvoria.apache.commons.logging.DebugLevelLoader.loadDebugLevel();
    }
}
