/*
 * Deferred task that AutoLinker.CaretWatcher schedules for a link whose text no longer matches its
 * href. When it runs, it builds an A attribute whose HREF is the AutoLinker's linkUrl. It passes
 * that attribute, with the link's old attribute set, to the document modifier over the stored
 * range; a bad location is only logged at debug level.
 */
package com.lorvoria.editlive.plugins.autolink;

import com.lorvoria.editlive.data.Range;

import app.editor.ThunkAction;

import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

final class LinkRemover extends ThunkAction {

    private Range range;

    private AttributeSet attributes;

    private AutoLinker.CaretWatcher watcher;

    LinkRemover(AutoLinker.CaretWatcher watcher, Range range, AttributeSet linkAttributes) {
        this.watcher = watcher;
        this.range = range;
        this.attributes = linkAttributes;
    }

    public final void run() {
        try {
            SimpleAttributeSet emptyAttributeSet = new SimpleAttributeSet();
            SimpleAttributeSet aTagAtts = new SimpleAttributeSet();
            emptyAttributeSet.addAttribute(HTML.Tag.A, aTagAtts);
            // linkUrl is read through the watcher when this runs, not when it was scheduled, so an
            // isUrlCandidate call in between changes the value used.
            aTagAtts.addAttribute(HTML.Attribute.HREF, watcher.getAutoLinker().linkUrl);
            watcher.getAutoLinker().modifier.adjustCharacterAttributes(range.getStart(), range.getEnd(), emptyAttributeSet, Collections.singleton(attributes));
        } catch (BadLocationException e) {
            AutoLinker.log.debug("Bad location when trying to obtain link text", e);
        }
    }
}
