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
        // The input is decoded once to read the charset it declares, then decoded with that charset;
        // keep this nesting order.
        return UrlEncoder.decodeForm(paramValue, ValueDecoder.decode(UrlEncoder.decodeForm(paramValue, Encodings.DEFAULT_CHARSET)));
    }
}
