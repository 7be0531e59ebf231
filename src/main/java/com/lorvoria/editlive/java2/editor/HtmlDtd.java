package com.lorvoria.editlive.java2.editor;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.ParserDelegator;

public final class HtmlDtd {
    /**
     * Subclass needed because the DTD constructor is protected.
     */
    static final class Html32Dtd extends DTD {
        public Html32Dtd(String name) {
            super(name);
        }
    }

    /**
     * Reads the DTD resource of the HTML parser's own package from inside that package, which a
     * class of another module cannot read.
     */
    static final class Html32Loader extends ParserDelegator {
        static DTD load(DTD dtd) {
            return createDTD(dtd, "html32");
        }
    }

    /**
     * Reads the binary HTML 3.2 DTD. Any failure becomes an Error, so callers handle no checked
     * exception.
     */
    public static DTD loadHtml32() {
        try {
            final Html32Dtd html32 = new Html32Dtd("html32");
            Html32Loader.load(html32);

            return html32;
        }
        catch (Exception ex) {
            throw new Error("Could not obtain HTML DTD", ex);
        }
    }
}
