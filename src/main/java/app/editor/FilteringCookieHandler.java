package app.editor;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cookie handler that withholds stored cookies from requests whose URI matches a block rule.
 * Response cookies are always stored.
 */
public final class FilteringCookieHandler extends CookieHandler
{
    private static volatile FilteringCookieHandler instance;
    
    /**
     * Returns the shared instance of {@link FilteringCookieHandler}, creating it on first use.
     * 
     * @return the shared instance of {@link FilteringCookieHandler}, never null.
     */
    public static synchronized FilteringCookieHandler getInstance()
    {
        if (instance == null)
        { instance = createDefault(); }
        return instance;
    }
        
    /** The underlying handler that is acted upon when a call is not filtered. */
    private final CookieHandler delegate; 
    
    /** The combined block rule applied to each request. */
    private final SynchronizedValue<Mapper<URI, Boolean>> blockRules = SynchronizedValue.of(Functions.constant(false));
    
    private final Object lock = new Object();
    
    private FilteringCookieHandler(CookieHandler delegate)
    { this.delegate = delegate; }
    
    /**
     * Creates the default cookie handler.  If a handler is already provided, then that is reused.  Otherwise
     * a default implementation is provided.  The handler is also set as the default.
     * 
     * @return a handler, never null
     */
    private static synchronized FilteringCookieHandler createDefault()
    {
        // Any handler already installed is wrapped, so its cookies keep working through this
        // handler.
        CookieHandler delegate = CookieHandler.getDefault();
        if (delegate == null)
        { delegate = new CookieManager(); }
        FilteringCookieHandler handler = new FilteringCookieHandler(delegate);
        CookieHandler.setDefault(handler);
        return handler;
    }

    @Override
    public final Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
        throws IOException
    {
        if (isBlocked(uri))
        { return Collections.<String,List<String>>emptyMap(); }
        return delegate.get(uri, requestHeaders);
    }
    
    private Boolean isBlocked(URI uri)
    {
        // The lock pairs with addBlockRule, so a request never sees a half-applied rule
        // combination.
        synchronized (lock)
        {
            final Mapper<URI, Boolean> rule = blockRules.get();
            return rule.apply(uri);
        }
    }

    @Override
    public final void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException
    { delegate.put(uri, responseHeaders); }
    
    public final void addBlockRule(final Mapper<URI, Boolean> newRule)
    {
        synchronized (lock)
        {
            final Mapper<URI,Boolean> oldRule = blockRules.get();
            // Each new rule is combined with all earlier ones. Rules cannot be removed.
            final Mapper<URI,Boolean> combinedRule = EnumSupport.<URI>or(oldRule, newRule);
            blockRules.set(combinedRule);
        }
    }
}
