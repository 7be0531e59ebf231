package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.lang.reflect.Field;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

import sun.awt.AppContext;

/**
 * A helper class that can be used to match a ContentModel against a list of
 * elements one at a time, in order. It is based on the ContentModel class from
 * swing, see documentation there for details.
 * <p/>
 * ContentModels keep a cached "first set". This version clears that cache
 * before matching and keeps the maximum element index stored in the
 * application context up to date.
 */
class ContentModelMatcher {
    /**
     * Logs reflection failures and matching goes on; these are never rethrown.
     */
    private static final Log log = LogFactory.getLog(ContentModelMatcher.class);

    /**
     * holds the content model
     */
    private ContentModel model;
    /**
     * holds the number of items matched, or for '&' the set of matched members
     */
    private long mask;

    /**
     * Matcher to resume once this state's model is finished; null at the top level.
     */
    private ContentModelMatcher parent;

    public ContentModelMatcher(ContentModel model) {
        this(model, null);
    }

    private ContentModelMatcher(Object content, ContentModelMatcher parent) {
        this(content, parent, 0);
    }

    private ContentModelMatcher(Object content, ContentModelMatcher parent, long mask) {
        this.model = (ContentModel) content;
        this.parent = parent;
        this.mask = mask;
    }

    /**
     * Return the current model.
     */
    public final ContentModel currentModel() {
        ContentModel m = model;
        for (int i = 0; i < mask; i++) {
            if (m.next == null) {
                return null;
            }
            m = m.next;
        }
        return m;
    }

    /**
     * Return true if a return to any of the parent states can still lead
     * to an ending state. This can return true before all input has been
     * exhausted because of the seperator operands. For example, html and
     * body have an empty input in the dtd. As a result, they will return
     * true right away.
     */
    public final boolean canEnd() {
        switch (model.type) {
            // Do new states for this state or can return to the parent states.
            case '&':
                {
                    // '&' can end only if every member whose bit is not set in mask may be empty;
                    // then it falls through and the parents decide.
                    ContentModel m = (ContentModel) model.content;
                    for (int i = 0; m != null; i++, m = m.next) {
                        if ((mask & (1L << i)) != 0) {
                            continue;
                        }
                        if (!m.empty()) {
                            return false;
                        }
                    }
                }
            // FALLS THROUGH
            case '*':
            case '?':
                break;
            // Do new states for this state only.
            case ',':
                {
                    ContentModel m = (ContentModel) model.content;
                    // Skip the members already matched, then any that may be empty; reaching the
                    // end of the list means the sequence is complete.
                    for (int i = 0; i < mask; i++) {
                        m = m.next;
                    }
                    for (; m != null && m.empty(); m = m.next) {
                    }
                    if (m == null && parentsCanEnd()) {
                        return true;
                    }
                }
                return false;
            // if mask is zero, can only end if the operand may be empty
            case '+':
                if (mask == 0 && !model.empty()) {
                    return false;
                }
                break;
            // Always return to the parent states.
            case '|':
                {
                    // One alternative that may be empty is enough for the parents to decide.
                    ContentModel m = (ContentModel) model.content;
                    for (; m != null; m = m.next) {
                        if (m.empty()) {
                            return parentsCanEnd();
                        }
                    }
                }
                return false;
            // terminal states
            default:
                // A terminal is never an end state by itself; matching it returns to the parent.
                return false;
        }
        return parentsCanEnd();
    }

    /**
     * returns true unless we have one or more parents which can't end.
     */
    private boolean parentsCanEnd() {
        // Recursive: each ancestor's canEnd asks its own parent in turn.
        if (parent != null && !parent.canEnd()) {
            return false;
        }
        return true;
    }

    /**
     * Return the first element that is allowed by the current state.
     */
    public final Element firstElement() {
        switch (model.type) {
            // Do new seperator or end state.
            case '?':
            case '|':
            case '&':
            case '*':
                return null;
            // get the first element of the operand.
            case '+':
                return model.first();
            // get the current one that is not matched.
            case ',':
                {
                    ContentModel m = (ContentModel) model.content;
                    for (int i = 0; i < mask; i++) {
                        m = m.next;
                    }
                    return m.first();
                }
            // it is a terminal state, so just return it.
            default:
                return model.first();
        }
    }

    /**
     * return a new State for the input in regard to the current state.
     */
    public final ContentModelMatcher match(Object input) {
        // The loop stands in for recursion: each continue tries the same input against a deeper
        // state. States are never modified, only new ones built, so the caller's matcher stays
        // valid when null comes back.
        ContentModelMatcher theState = this;

        restate:
        while (true) {
            Element el = (input instanceof Element ? (Element) input : null);
            ContentModel elContent = (el == null) ? null : el.content;
            ContentModel content = (theState.model.content instanceof ContentModel) ? (ContentModel) theState.model.content : null;

            // Reset cached models. See class javadoc.
            resetCache(theState.model);
            resetCache(elContent);
            resetCache(content);

            switch (theState.model.type) {
                // Do new state or end states.
                case '*':
                    // The operand's state has this '*' as parent, so once the operand ends the
                    // same '*' is tried again and may repeat.
                    if (matchFirst(theState.model, input)) {
                        // new state for the operand
                        theState = new ContentModelMatcher(theState.model.content, theState);
                        continue restate;
                    }
                    return theState.matchParent(input);
                case '+':
                    // The operand returns to a copy of this '+' with mask one higher, so after the
                    // first match it may repeat or end.
                    if (matchFirst(theState.model, input)) {
                        // new state for the operand with the additional mask
                        theState = new ContentModelMatcher(theState.model.content, new ContentModelMatcher(theState.model, theState.parent, theState.mask + 1));
                        continue restate;
                    }
                    // With mask zero the operand has not matched yet, so the input is not handed
                    // to the parent.
                    if (theState.mask != 0) {
                        return theState.matchParent(input);
                    }
                    break;
                // Do new state for this state may return to parents.
                case '&':
                    {
                        // Stays true only if every unmatched member may be empty; only then may
                        // the input belong to the parent instead.
                        boolean pruned = true;
                        ContentModel m = content;

                        for (int i = 0; m != null; i++, m = m.next) {
                            // Bit i set in mask means member i has already matched, so each member
                            // matches at most once.
                            if ((theState.mask & (1L << i)) != 0) {
                                continue;
                            }
                            if (matchFirst(m, input)) {
                                // new state for the member element
                                theState = new ContentModelMatcher(m, new ContentModelMatcher(theState.model, theState.parent, theState.mask | (1L << i)));
                                continue restate;
                            }
                            if (!m.empty()) {
                                pruned = false;
                            }
                        }
                        if (pruned) {
                            return theState.matchParent(input);
                        }
                    }
                    break;
                // optional operand, otherwise return to the parent.
                case '?':
                    // The operand state gets the '?' state's parent, so the operand can match at
                    // most once.
                    if (matchFirst(theState.model, input)) {
                        // new end state for the operand
                        theState = new ContentModelMatcher(theState.model.content, theState.parent);
                        continue restate;
                    }
                    return theState.matchParent(input);
                // Do new state for this state only.
                case ',':
                    if (content != null) {
                        ContentModel m = content;
                        // mask counts the members already matched; m is the next one.
                        for (int i = 0; i < theState.mask; i++) {
                            m = m.next;
                        }
                        // A member that may be empty is entered even when matchFirst fails for it.
                        // The last member's state returns straight to this sequence's parent.
                        if (matchFirst(m, input) || m.empty()) {
                            if (m.next == null) {
                                // new end state for the operand
                                theState = new ContentModelMatcher(m, theState.parent);
                            } else {
                                // new state for the operand with the additional mask
                                theState = new ContentModelMatcher(m, new ContentModelMatcher(theState.model, theState.parent, theState.mask + 1));
                            }
                            continue restate;
                        }
                    }
                    break;
                // match any element for ending state and return to the parent
                case '|':
                    {
                        ContentModel m = content;
                        for (; m != null; m = m.next) {
                            if (matchFirst(m, input)) {
                                // new end state for the operand
                                theState = new ContentModelMatcher(m, theState.parent);
                                continue restate;
                            }
                        }
                    }
                    break;
                // terminal state: match the element itself and return to the parent
                default:
                    // Compared by identity: a terminal's content is the Element itself.
                    if (theState.model.content == input) {
                        // At the top level, a matched element with its own content model goes on
                        // with a matcher for that content.
                        if (theState.parent == null && elContent != null) {
                            return new ContentModelMatcher(elContent);
                        }
                        return theState.parent;
                    }
                    break;
            }
            return null;
        }
    }

    private ContentModelMatcher matchParent(Object input) {
        return parent == null ? null : parent.match(input);
    }

    /**
     * Swing parser fields accessed by reflection, looked up once when the class loads.
     */
    private static final Field maxIndexField = ReflectionLookups.findField(Element.class, "MAX_INDEX_KEY");
    private static final Field valSetField = ReflectionLookups.findField(ContentModel.class, "valSet");
    private static final Field valField = ReflectionLookups.findField(ContentModel.class, "val");

    private static void resetCache(ContentModel m) {
        try {
            if (m != null) {
                boolean[] valSet = (boolean[]) valSetField.get(m);
                // Only a non-null valSet marks a cached first set; both arrays are cleared
                // together so the next first(input) does not reuse earlier results.
                if (valSet != null) {
                    valSetField.set(m, null);
                    valField.set(m, null);
                }
            }
        } catch (final IllegalAccessException ex) {
            // On failure the cache stays in place and matching still goes ahead.
            log.error("Error while resetting ContentModel cache", ex);
        }
    }

    public static boolean matchFirst(ContentModel m, Object input) {
        // On this path input must be an Element or the cast throws. The stored maximum only ever
        // grows, so it covers every index matched here.
        if (RuntimePlatform.javaVersion.isAtLeast(1, 8)) {
            try {
                final int index = ((Element) input).index;
                final Object key = maxIndexField.get(null);
                final Integer maxIndex = (Integer) AppContext.getAppContext().get(key);
                if (maxIndex == null || index > maxIndex) {
                    AppContext.getAppContext().put(key, index);
                }
            } catch (final IllegalAccessException ex) {
                // Logged only; the match below still runs.
                log.error("Error while updating AppContext", ex);
            }
        }
        return m.first(input);
    }

}
