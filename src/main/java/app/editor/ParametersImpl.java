/*
 * Adapts a RawValueSource to two lookup interfaces: the string-keyed Parameters methods and the
 * ParamKey-based ParamAccessor methods. The ParamAccessor methods turn the key into a name with
 * getParamName and then delegate to the string methods. Every call looks the value up in the
 * source again, with no caching. Only exists and getArray log, and they log only non-null values
 * at debug level.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.parameters.Parameters;

/**
 * Implementation of the parameter access classes that can be backed by other
 * sources.
 */
public final class ParametersImpl implements Parameters, ParamAccessor
{
    private static final Log log = LogFactory.getLog(ParametersImpl.class);

    /**
     * A null from lookup means the parameter is absent, and every method here treats it that way.
     */
    private final RawValueSource source;

    ParametersImpl(final RawValueSource source)
    {
        this.source = source;
    }

    @Override
    public final boolean exists(final String key)
    {
        final String value = source.lookup(key);
        logParam(key, value);
        return value != null;
    }

    /**
     * Logs the parameter and value in debug
     * value may be null
     */
    private static void logParam(final String key, final String value)
    {
        if (value != null && log != null && log.isDebugEnabled())
        {
            log.debug("--PARAM--" + key + '=' + value);
        }
    }

    @Override
    public final String get(final String key)
    {
        return source.lookup(key);
    }

    @Override
    public final String getOr(final String key, final String defaultValue)
    {
        final String value;
        // An empty string counts as a value, so it is returned instead of the default.
        if ((value = get(key)) == null)
        {
            return defaultValue;
        }
        else
        {
            return value;
        }
    }

    @Override
    public final String[] getArray(final String key)
    {
        // The pipe is escaped because split takes a regex, and a bare "|" matches the empty
        // string. For example, "a|b" gives ["a", "b"].
        return getArray(key, "\\|");
    }

    @Override
    public final String[] getArray(final String key, final String separatorRegex)
    {
        final String value = source.lookup(key);
        logParam(key, value);
        // Both a missing value and an empty one give a zero-length array, instead of the single
        // empty element that "".split would return.
        if (value == null || value.isEmpty())
        {
            return new String[0];
        }
        else
        {
            // split drops trailing empty strings, so "a|b|" yields two elements.
            return value.split(separatorRegex);
        }
    }

    @Override
    public final boolean getBoolean(final String key)
    {
        return getBoolean(key, false);
    }

    @Override
    public final boolean getBoolean(final String key, final boolean defaultValue)
    {
        if (exists(key))
        {
            // Boolean.valueOf ignores case and returns false for anything but "true". A present
            // "yes" therefore gives false, not the default.
            return Boolean.valueOf(get(key));
        } else
        {
            return defaultValue;
        }
    }

    @Override
    public final boolean existsKey(final ParamKey paramKey)
    {
        return exists(paramKey.getParamName());
    }

    @Override
    public final boolean isSet(final ParamKey paramKey)
    {
        // Unlike existsKey, which goes through exists, this check does not log the value.
        return getValue(paramKey) != null;
    }

    @Override
    public final boolean getFlagOrTrue(final ParamKey paramKey)
    {
        // A missing key gives true, and a present one gives its parsed value, so "no" gives false.
        return getBoolean(paramKey.getParamName(), true);
    }

    @Override
    public final boolean getFlag(final ParamKey paramKey)
    {
        return getBoolean(paramKey.getParamName());
    }

    @Override
    public final String[] getList(final ParamKey paramKey)
    {
        return getArray(paramKey.getParamName());
    }

    @Override
    public final Maybe<String> getLazy(final ParamKey paramKey)
    {
        // The presence test runs now, when getLazy is called, while the value lookup is wrapped in
        // the thunk handed to Maybe.ofLazyIf.
        return Maybe.ofLazyIf(new Thunk() {
            @Override
            public final Object get()
            {
                return getValue(paramKey);
            }
        }, existsKey(paramKey));
    }

    @Override
    public final String getValue(final ParamKey paramKey)
    {
        return this.get(paramKey.getParamName());
    }
}
