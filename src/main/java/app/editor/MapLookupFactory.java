/*
 * Builds a MapLookup over each subtype map taken from CharsetResolver's table, turning the map
 * into a lookup function.
 */
package app.editor;

import java.nio.charset.Charset;
import java.util.Map;

final class MapLookupFactory implements Mapper<Map<String,Charset>, Mapper<String,Maybe<Charset>>>
{
    @Override
    public Mapper<String, Maybe<Charset>> apply(Map<String, Charset> map)
    {
        return new MapLookup(map);
    }
}
