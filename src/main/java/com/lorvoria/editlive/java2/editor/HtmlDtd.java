package com.lorvoria.editlive.java2.editor;

import app.editor.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

import javax.swing.text.html.parser.DTD;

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
     * Reads the binary DTD resource located relative to the DTD class. Any failure becomes an
     * Error, so callers handle no checked exception.
     */
    public static DTD loadHtml32() {
        try {
            final Html32Dtd html32 = new Html32Dtd("html32");
            html32.read(new DataInputStream(new BufferedInputStream(
                ResourceUtils.openResource(DTD.class, "html32.bdtd"))));

            return html32;
        }
        catch (Exception ex) {
            throw new Error("Could not obtain HTML DTD", ex);
        }
    }
}
