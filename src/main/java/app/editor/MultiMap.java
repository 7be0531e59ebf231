/*
 * Every write and lookup lower-cases the key's toString() before using the inner HashMap. Keys
 * that differ only in case therefore share one entry, and keySet and entrySet hold the lower-cased
 * forms.
 */
package app.editor;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** 
 * As HashMap, but compares String keys in case insensitve manner
 * Must only contain String keys, or a ClassCastException will be thrown 
 */ 
public final class MultiMap<V> extends AbstractMap
{

    private Map<String, V> entries = new HashMap(5);

    /**
     * A null key throws NullPointerException from toString.
     */
    public boolean containsKey(Object key)
    {
        final String k = key.toString();
        return entries.containsKey(k.toLowerCase());
    }

    /**
     * putValue("Font", v) followed by get("FONT") returns v; a later putValue("font", w) replaces
     * it and returns v.
     */
    public V putValue(String key, V value)
    {
        return entries.put(key.toLowerCase(), value);
    }

    public V get(Object obj)
    {
        final String key = obj.toString();
        return entries.get(key.toLowerCase());
    }

    public Object put(Object key, Object value)
    {
        return putValue((String) key, (V) value);
    }

    public void clear()
    { 
        entries.clear();
    }

    public boolean containsValue(Object value)
    {
        return entries.containsValue(value);
    }

    /**
     * These views come straight from the inner HashMap, so changes made through them reach this
     * map.
     */
    public Set<Map.Entry<String, V>> entrySet()
    {
        return entries.entrySet();
    }

    public boolean isEmpty()
    {
        return entries.isEmpty();
    }

    public Set<String> keySet()
    {
        return entries.keySet();
    }

    /**
     * Unlike get and containsKey, a null key does not throw here.
     */
    public V remove(Object key)
    {
        return entries.remove(key == null ? null : key.toString().toLowerCase());
    }

    public int size()
    {
        return entries.size();
    }

    public Collection<V> values()
    {
        return entries.values();
    }

    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("Case insensitive map: ");
        result.append(entries.toString());
        return result.toString();
    }
    
    
}
