package app.editor;

import java.io.IOException;
import java.io.Writer;

import org.json.simple.JSONObject;

/**
 * A JSON object: a map from names to strings, numbers (Long, Double), booleans, null, JsonObject
 * and JsonArray values.
 */
public class JsonObject extends JSONObject {

    private static final long serialVersionUID = 1L;

    /** The object as JSON text. */
    public String toJsonString() {
        return toJSONString();
    }

    /** Writes the object to the writer as JSON text. */
    public void writeTo(Writer writer) throws IOException {
        writeJSONString(writer);
    }
}
