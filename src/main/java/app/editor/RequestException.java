package app.editor;

/**
 * Exception to inform the caller that there was an exceptional outcome while making an HTTP request.
 * Clients who interact with the post request do not care about this and will simply proceed with their results.
 */
public final class RequestException extends Exception{}
