package com.lorvoria.cache;

import app.editor.CharsetDetector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

/**
 * Decodes the whole stream as text, optionally re-decoding it with the charset declared inside XML
 * content.
 */
public class StringConverter implements ContentConverter<String> {

    private static final long serialVersionUID = -1808929386599304798L;

    private String charset;

    /**
     * Whether to detect the charset from a declaration such as
     * <pre>&lt;?xml encoding="iso-8859-1" ?&gt;</pre>.
     */
    private boolean detectXmlCharset;

    public StringConverter(boolean detectXmlCharset) {
        this("UTF-8", detectXmlCharset);
    }

    public StringConverter(String charset, boolean detectXmlCharset) {
        this.charset = charset;
        this.detectXmlCharset = detectXmlCharset;
    }

    @Override
    public String convert(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        len = inputStream.read(buffer);
        while (len >= 0) {
            byteOutputStream.write(buffer, 0, len);
            len = inputStream.read(buffer);
        }

        final byte[] bytes = byteOutputStream.toByteArray();
        // The bytes are decoded first with the configured charset so that any declaration in the
        // text can be read.
        String contentString = new String(bytes, charset);

        if (detectXmlCharset) {
            final Charset xmlEncoded = CharsetDetector.detect(contentString);
            // Re-decodes only when the detected charset name differs from the configured one. The
            // name comparison is case sensitive.
            if (!xmlEncoded.toString().equals(charset)) {
                contentString = new String(bytes, 0, bytes.length, xmlEncoded);
            }
        }
        return contentString;
    }

    public String getCharset() {
        return charset;
    }

    /** Sets the character set used to decode the content. */
    @Override
    public void setCharset(String charset) {
        this.charset = charset;
    }

    //-- ObjectStreamField specification --//

    private final String _charset = null;

    private final boolean _detectXmlCharset = false;

    /** Read the object from Stream.
     *
     * @param stream input to be read
     * @exception IOException Includes any I/O exceptions that may occur
     * @exception ClassNotFoundException Includes classes that are not found that
     * should be */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // The serialized form uses the field names "_charset" and "_detectXmlCharset". Renaming
        // them would break existing stored data.
        ObjectInputStream.GetField fields = stream.readFields();
        charset = (String) fields.get("_charset", _charset);
        detectXmlCharset = fields.get("_detectXmlCharset", _detectXmlCharset);
    }

    /** Write the object to Stream.
     *
     * @param stream output stream used for writing to
     * @exception IOException Includes any I/O exceptions that may occur */
    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        ObjectOutputStream.PutField fields = stream.putFields();
        fields.put("_charset", charset);
        fields.put("_detectXmlCharset", detectXmlCharset);
        stream.writeFields();
    }

}
