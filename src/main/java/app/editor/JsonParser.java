package app.editor;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads JSON text into JsonObject, JsonArray, String, Long, Double, Boolean and null values.
 */
public class JsonParser {

    private static final ContainerFactory containers = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JsonObject();
        }

        @Override
        public List creatArrayContainer() {
            return new JsonArray();
        }
    };

    private final JSONParser parser = new JSONParser();

    public Object parse(String text) throws JsonParseException {
        try {
            return parser.parse(text, containers);
        } catch (ParseException e) {
            throw new JsonParseException("Invalid JSON: " + e, e);
        }
    }

    public Object parse(Reader reader) throws IOException, JsonParseException {
        try {
            return parser.parse(reader, containers);
        } catch (ParseException e) {
            throw new JsonParseException("Invalid JSON: " + e, e);
        }
    }
}
