/*
 * Parses JSON text with json-simple, wrapping each result or failure in a Validated value, and
 * flattens objects into string maps. The array parser and the object parser follow the same
 * pattern. If the top level is the wrong JSON type, the result is an empty value whose error
 * quotes the response. A ParseException or ClassCastException becomes a failed value built from
 * the throwable. parseArrayOrEmpty builds on the array parser: it adds the caller's message,
 * reports the errors to the debug log and falls back to an empty array.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogConsumers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class JsonParsing
{
    private static final Log log = LogFactory.getLog(JsonParsing.class);

    private JsonParsing() {}

    /**
     * A fresh empty JSONArray is the fallback whenever parsing holds no array, as for the input
     * "{}" or malformed text. Callers therefore cannot tell failure from a genuine "[]" by the
     * return value alone.
     */
    public static JSONArray parseArrayOrEmpty(String response, String errorMsg) {
        return parseJsonArray(response)
                .addError(errorMsg)
                .reportErrors(LogConsumers.debugLines(log))
                .orValue(new JSONArray());
    }

    private static Validated<JSONArray> parseJsonArray(String response)
    {
        try
        {
            JSONParser parser = new JSONParser();
            Object obj;
            if ((obj = parser.parse(response)) instanceof JSONArray)
            {
                JSONArray array = (JSONArray) obj;
                return Validated.ofValue(array);
            }
            else
            {
                return Validated.<JSONArray>emptyWithError(String.format("Response was not a JSON array: %s", response));
            }
        }
        catch (ParseException ve)
        {
            return Validated.fromThrowable(ve);
        }
        catch (ClassCastException ve)
        {
            return Validated.fromThrowable(ve);
        }
    }

    public static Validated<JSONObject> parseJsonObject(String response)
    {
        try
        {
            JSONParser parser = new JSONParser();
            Object obj;
            if ((obj = parser.parse(response)) instanceof JSONObject)
            {
                JSONObject object = (JSONObject) obj;
                return Validated.ofValue(object);
            }
            else
            {
                return Validated.<JSONObject>emptyWithError(String.format("Response was not a JSON object: %s", response));
            }
        }
        catch (ParseException ve)
        {
            return Validated.fromThrowable(ve);
        }
        catch (ClassCastException ve)
        {
            return Validated.fromThrowable(ve);
        }
    }

    public static HashMap<String,String> toStringMap(JSONObject object)
    {
        HashMap<String,String> result = new HashMap<String, String>();
        // JSONObject is a raw Map, so the entry set is cast unchecked. Null values are skipped, so
        // such keys are absent from the result. Every other value, including nested objects and
        // arrays, is stored as its toString() text.
        for (Map.Entry<String,Object> entry : (Set<Map.Entry<String,Object>>) object.entrySet()) {
            Object obj = entry.getValue();
            if (obj != null)
            {
                result.put(entry.getKey(), obj.toString());
            }
        }
        return result;
    }
}
