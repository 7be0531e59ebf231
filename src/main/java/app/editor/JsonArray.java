package app.editor;

import org.json.simple.JSONArray;

/**
 * A JSON array of strings, numbers, booleans, nulls, JsonObject and JsonArray values.
 */
public class JsonArray extends JSONArray {

    private static final long serialVersionUID = 1L;

    /** The array as JSON text. */
    public String toJsonString() {
        return toJSONString();
    }
}
