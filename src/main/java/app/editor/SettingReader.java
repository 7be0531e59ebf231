/*
 * Gathers the parsers that turn setting strings into values: editor mode, booleans, JavaScript
 * calls and optional strings. The enabled, visible and read-only parsers are the same
 * BooleanSettings parser, so unparsable text reads as false for all three.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.mode.EditorMode;

/**
    Parse a setting from a string source.
*/
public final class SettingReader
{
    /**
     * Unknown or null mode text falls back to DESIGN.
     */
    public static final Mapper<String, EditorMode> MODE_PARSER = new EditorModeParser(EditorMode.DESIGN);
    public static final Mapper<String, Boolean> ENABLED_PARSER = BooleanSettings.PARSER;
    public static final Mapper<String, Boolean> VISIBLE_PARSER = BooleanSettings.PARSER;
    public static final Mapper<String, Boolean> READ_ONLY_PARSER = BooleanSettings.PARSER;
    public static final Mapper<String, Maybe<JSFunctionCall>> CALL_PARSER = new JsFunctionCallParser();
    public static final Mapper<String, Maybe<String>> OPTIONAL_STRING_PARSER = new Mapper<String, Maybe<String>>()
    {
        @Override
        public Maybe<String> apply(final String value)
        {
            // Null and empty strings both become empty, while whitespace-only text is kept as a
            // value.
            return (value == null) || value.isEmpty() ? Maybe.<String>empty() : Maybe.some(value);
        }
    };
    
    static final class EditorModeParser implements Mapper<String, EditorMode>
    {
        private final EditorMode defaultMode;
        
        public EditorModeParser(final EditorMode editorMode)
        {
            defaultMode = editorMode;
        }
        
        @Override
        public EditorMode apply(final String input)
        {
            // Compares against each mode's toString ignoring case, so "code" gives CODE. Anything
            // else, null included, gives the default mode.
            return EditorMode.DESIGN.toString().equalsIgnoreCase(input) ? EditorMode.DESIGN : EditorMode.CODE.toString().equalsIgnoreCase(input) ? EditorMode.CODE : defaultMode;
        }
    }
}
