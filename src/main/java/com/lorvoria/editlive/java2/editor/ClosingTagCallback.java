/*
 * Writes an HTML end tag such as "</p>" for each HTML.Tag it receives, sending "</", the tag name
 * and ">" in that order to the EditLiveWriter given at construction.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Callback;

import javax.swing.text.html.HTML;

final class ClosingTagCallback extends Callback {
    private EditLiveWriter writer;

    ClosingTagCallback(EditLiveWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void accept(Object obj) {
        HTML.Tag tag = (HTML.Tag) obj;
        writer.write("</");
        writer.write(tag.toString());
        writer.write(">");
    }
}
