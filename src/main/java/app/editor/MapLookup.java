/*
 * Answers a subtype key from one subtype-to-charset map with the Maybe that Maps.getOptional gives
 * for that key.
 */
package app.editor;

import java.nio.charset.Charset;
import java.util.Map;

final class MapLookup implements Mapper<String, Maybe<Charset>>
{
    private Map<String, Charset> map;

    MapLookup(Map<String, Charset> map)
    {
        this.map = map;
    }

    @Override
    public Maybe<Charset> apply(String key)
    {
        return Maps.getOptional(map, key);
    }
}
