package app.editor;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * The settings the lexer reads markup by.
 */
public final class ParserConfig {

    /** The charset the output is written in. */
    public static final class Encoding {
        public final Charset charset;
        public final String encodingName;
        /** -1 where the charset is not a fixed one-byte table, so each character is checked. */
        public final int code;
        private final CharsetEncoder encoder;

        public Encoding(Charset charset) {
            this.charset = charset;
            encodingName = charset.name();
            encoder = charset.newEncoder();
            // maxBytesPerChar above 1 marks a multi-byte charset, and code -1 then makes each
            // character be checked with canEncode. UTF-8 reports 3.0 and gets -1; ISO-8859-1
            // reports 1.0 and gets 0.
            code = encoder.maxBytesPerChar() > 1 ? -1 : 0;
        }

        /**
         * One CharsetEncoder is shared by every call, and CharsetEncoder is not thread-safe, so
         * calls must come from one thread at a time.
         */
        public boolean canEncode(char c) {
            return encoder.canEncode(c);
        }
    }

    /**
     * The fields of Encoding are final, so to change the charset, replace the whole Encoding.
     */
    public Encoding encoding = new Encoding(ByteCodec.CHARSET);
    /** Names the generator meta tag written into documents. */
    public String generatorName = "";
    public boolean htmlOnly;
    public boolean keepDoubleDash;
    public boolean keepStyleAttrs;
    public boolean lenient;
    public boolean nameToId;
    public boolean namedEntities;
    /** Set once a Word "o:p" paragraph is met. */
    public boolean officeParagraph;
    public boolean processInstructions;
    public boolean rawEntities;
    public boolean skipComments;
    public boolean templateMode;
    public boolean unwrapContent;
    public boolean dropStyleTags;
    public boolean plainOutput;
    public boolean preserveCase;
    public boolean vipTags;
    public boolean wcmTags;
    public boolean wrapTables;
}
