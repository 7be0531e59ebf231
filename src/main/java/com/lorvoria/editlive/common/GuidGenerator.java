/*
 * Builds one random identifier when constructed, wrapped in braces as hex groups of 8, 4, 4, 4 and
 * 12 upper-case digits, 38 characters in all. getGuid returns that same string on every call.
 */
package com.lorvoria.editlive.common;

import java.util.Random;

/**
 * Quick&nasty GUID generator
 *
 */
public final class GuidGenerator {

    private String guid = "";
    private final char hexDigits[] = {
        '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
    };
    private final Random random = new Random();

    public GuidGenerator() {
        guid = generateGuid();
    }

    public final String getGuid() {
        return guid;
    }

    private String generateGuid() {
        StringBuffer buffer = new StringBuffer("{");

        appendRandomHex( buffer, 8 );
        buffer.append('-');
        // Three 4-digit groups, each followed by a dash, come before the final 12 digits.
        for (int i = 0; i < 3; i++) {
            appendRandomHex(buffer, 4);
            buffer.append('-');
        }
        appendRandomHex(buffer, 12);
        buffer.append('}');

        return buffer.toString();
    }

    private void appendRandomHex(StringBuffer buf, int len) {
        for ( int i=0; i<len; ++i )
            buf.append( hexDigits[ random.nextInt(hexDigits.length) ] );
    }
}
