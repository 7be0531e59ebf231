package app.editor;

public final class ParamDecoder
{
    /**
     *
     * Decodes a parameter value from Html.
     * 
     * @param paramValue
     *            The value to decode
     * @return The value, decoded from HTML
     */
    public static String decodeValue(final String paramValue)
    {
        // The input is encoded, decoded, then used with the original value by HtmlEncoder.encode;
        // keep this nesting order.
        return HtmlEncoder.encode(paramValue, ValueDecoder.decode(HtmlEncoder.encode(paramValue, Encodings.DEFAULT_CHARSET)));
    }
}
