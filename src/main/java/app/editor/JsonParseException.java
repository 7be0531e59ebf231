package app.editor;

/**
 * Thrown when text is not valid JSON.
 */
public class JsonParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
