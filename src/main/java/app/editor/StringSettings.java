package app.editor;

import java.util.List;

/**
    Settings looked up by key.
*/

public interface StringSettings
{
    /**
     * Single value as a Maybe. getValues is the multi-valued form.
     */
    Maybe<String> getProperty(String key);
    
    List<String> getValues(String key);

    boolean isSet(String key);

    void setValue(String key);
}
