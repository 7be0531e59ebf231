/*
 * Tracks which kinds of element the caret is in and emits events when those kinds change. Each
 * createEvents call reports the current element and gathers tag names through collectTags. It
 * compares each kind (link, bookmark, embedded section, div, image, MathML, object, rule, custom
 * tag) with a flag kept from the previous call, and emits an event only when that flag changes. It
 * finishes with a list of all the names. reset sets resetPending, so the next call emits the
 * current state of every kind, even unchanged ones.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class TagStateSource implements TextEventSource {
    /**
     * Set by reset and cleared near the end of createEvents, forcing one full round of events.
     */
    private boolean resetPending;
    private boolean hadAnchorHref;
    private boolean hadAnchorName;
    private boolean hadImage;
    private boolean hadMathml;
    private boolean hadObject;
    private boolean hadRule;
    private boolean hadCustom;
    private boolean hadDiv;
    private boolean hadSectionBlock;
    /**
     * The element the caret was on at the last IS_IMAGE_UPDATE, used to send NOT_IMAGE_UPDATE
     * first when the caret moves straight to another image.
     */
    private Element lastImageElement;

    public TagStateSource() {
    }

    @Override
    public final Collection<TextEvent> createEvents(EditLivePane editor) {
        List<TextEvent> el = new ArrayList<TextEvent>();

        // The current element is the caret's first element and is sent on every call, changed or
        // not.
        final Element dotElement = editor.getLorvoriaCaret().getFirstElement();
        el.add(EditorEvents.create(TextEvent.CURRENT_ELEMENT_UPDATE, dotElement));

        final Collection<String> names = collectTags(editor);
        final boolean isAnchorHref = names.contains("ahref");
        final boolean isAnchorName = names.contains("aname");
        // Every kind follows this pattern. A NOT event goes out when the kind was on, or a reset
        // is pending, and is now off. An IN event goes out when it was off, or a reset is pending,
        // and is now on. Otherwise nothing is sent. Moving into a link sends IN_HYPERLINK_UPDATE
        // once, and later moves inside it send nothing.
        if ((resetPending || hadAnchorHref) && !isAnchorHref) {
            addEvent(el, TextEvent.NOT_IN_HYPERLINK_UPDATE);
            hadAnchorHref = false;
        } else if ((resetPending || !hadAnchorHref) && isAnchorHref) {
            addEvent(el, TextEvent.IN_HYPERLINK_UPDATE);
            hadAnchorHref = true;
        }

        if ((resetPending || hadAnchorName) && !isAnchorName) {
            addEvent(el, TextEvent.NOT_IN_BOOKMARK_UPDATE);
            hadAnchorName = false;
        } else if ((resetPending || !hadAnchorName) && isAnchorName) {
            addEvent(el, TextEvent.IN_BOOKMARK_UPDATE);
            hadAnchorName = true;
        }

        final boolean isImage = names.contains("img");
        final boolean isCustom = names.contains("custom");
        final boolean isObject = names.contains("object");
        final boolean isRule = names.contains("hr");
        final boolean isMathml = names.contains("mathml");

        // The section-block state ignores the tag names: it is on only when
        // EmbedElements.embedParentMapper yields a value for the caret's first element.
        boolean isSectionBlock = Maybe.ofNullable(dotElement)
                .flatMap(EmbedElements.embedParentMapper)
                .isPresent();

        if ((resetPending || hadSectionBlock) && !isSectionBlock) {
            addEvent(el, TextEvent.NOT_IN_MEDIA_UPDATE);
            hadSectionBlock = false;
        } else if ((resetPending || !hadSectionBlock) && isSectionBlock) {
            addEvent(el, TextEvent.IN_MEDIA_UPDATE);
            hadSectionBlock = true;
        }

        final boolean isDiv = names.contains("div");
        // The same rule, written with Maybe, so at most one of the two events is added. hadDiv
        // takes the current state even when nothing is sent.
        final boolean divNotYetInSync = !isDiv && (resetPending || hadDiv);
        final boolean haveNewDiv = isDiv && (resetPending || !hadDiv);
        hadDiv = isDiv;
        addEvents(el, divNotYetInSync ? Maybe.some(TextEvent.NOT_IN_DIV_UPDATE)
                : haveNewDiv ? Maybe.some(TextEvent.IN_DIV_UPDATE)
                : Maybe.<Integer>empty());

        if ((resetPending || hadImage) && !isImage) {
            addEvent(el, TextEvent.NOT_IMAGE_UPDATE);
            hadImage = false;
        } else if (isImage) {
            if (lastImageElement != null && lastImageElement != dotElement) {
                addEvent(el, TextEvent.NOT_IMAGE_UPDATE);
            }
            addEvent(el, TextEvent.IS_IMAGE_UPDATE);
            hadImage = true;
            lastImageElement = dotElement;
        }

        if ((resetPending || hadMathml) && !isMathml) {
            addEvent(el, TextEvent.NOT_MATHML_UPDATE);
            hadMathml = false;
        } else if ((resetPending || !hadMathml) && isMathml) {
            addEvent(el, TextEvent.IS_MATHML_UPDATE);
            hadMathml = true;
        }

        if ((resetPending || hadObject) && !isObject) {
            addEvent(el, TextEvent.NOT_OBJECT_UPDATE);
            hadObject = false;
        } else if ((resetPending || !hadObject) && isObject) {
            addEvent(el, TextEvent.IS_OBJECT_UPDATE);
            hadObject = true;
        }

        if ((resetPending || hadRule) && !isRule) {
            addEvent(el, TextEvent.NOT_HR_UPDATE);
            hadRule = false;
        } else if ((resetPending || !hadRule) && isRule) {
            addEvent(el, TextEvent.IS_HR_UPDATE);
            hadRule = true;
        }

        if ((resetPending || hadCustom) && !isCustom) {
            addEvent(el, TextEvent.NOT_CUSTOM_TAG_UPDATE);
            hadCustom = false;
        } else if ((resetPending || !hadCustom) && isCustom) {
            addEvent(el, TextEvent.IS_CUSTOM_TAG_UPDATE);
            hadCustom = true;
        }

        // Cleared only after every kind has been checked, so one reset affects all of them in the
        // same call.
        resetPending = false;

        // Each name gets a space on both sides, so {a, p} gives " a  p " in HashSet order. A name
        // can then be found as " p " without matching a longer one such as "pre".
        final StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(' ').append(name).append(' ');
        }

        el.add(EditorEvents.create(TextEvent.TAG_LIST_UPDATE, sb.toString()));

        return el;
    }

    private static void addEvents(Collection<TextEvent> events, Maybe<Integer> maybeEventId) {
        // An empty Maybe adds nothing; a present one adds one event.
        for (Integer eventId : maybeEventId) {
            addEvent(events, eventId);
        }
    }

    private static void addEvent(Collection<TextEvent> events, int eventId) {
        events.add(EditorEvents.create(eventId));
    }

    /**
     * Returns lowercase tag names at the caret. Only the first link decides between "aname" and
     * "ahref", and both add "a". "img" and "object" come only from the selected-element checks.
     */
    public static Collection<String> collectTags(EditLivePane editor) {
        // A raw HashSet, so duplicates collapse and no order is kept.
        final Set set = new HashSet();

        final List links = HyperlinkUtil.getLinkElements(editor);
        if (!links.isEmpty()) {
            if (HyperlinkUtil.isNamedAnchor(((Element) links.get(0)).getAttributes())) {
                set.add("aname");
                set.add("a");
            } else {
                set.add("ahref");
                set.add("a");
            }
        }

        final Element imageTag = ImageUtils.getSelectedImage(editor);
        if (imageTag != null) {
            // we check this first because a custom is an image
            // and we dont normally want to show both

            if (ElementUtils.hasCustomTagId(imageTag)) {
                set.add("custom");
            } else {
                set.add("img");
            }
        }

        if (MathMlEditorAction.isMathMlElement(editor))
            set.add("mathml");

        if (HrUtil.isHrSelected(editor)) {
            set.add("hr");
        }

        final boolean objectSelected = ElementUtils.getSelectedElementOfTag(editor, HTML.Tag.OBJECT) != null;
        if (objectSelected) {
            set.add("object");
        }

        Element dotElement = ((EditorCaret) editor.getCaret()).getDotElement();
        if (dotElement != null) {
            // Tag-valued attribute names on the dot element are added, except img; Swing keeps
            // inline tags such as b in this form.
            final Enumeration enumeration = dotElement.getAttributes().getAttributeNames();
            while (enumeration.hasMoreElements()) {
                final Object attrib = enumeration.nextElement();
                if (attrib instanceof HTML.Tag && attrib != HTML.Tag.IMG) {
                    set.add(attrib.toString().toLowerCase());
                }
            }
            // Every ancestor's name up to the root is then added. Text inside a td adds content,
            // td, tr, table and so on; img and object are left to the selected-element checks
            // above.
            while (dotElement != null) {
                final String name = dotElement.getName().toLowerCase();
                if (!"img".equals(name) && !"object".equals(name)) {
                    set.add(name);
                }
                dotElement = dotElement.getParentElement();
            }
        }

        return set;
    }

    @Override
    public final void reset() {
        resetPending = true;
    }
}
