/*
 * Builds the ordered list of style actions for the current caret context. The constructor captures
 * the configured styles from the reader. setElement or setTags records the tags and style types
 * around the caret, and setStyles supplies extra styles. Each rebuild runs sortStyles, which
 * empties every bucket and sorts styles again into paragraph, inline, named and per-tag block
 * lists, then appends each non-empty bucket to outputActions behind its own heading.
 * collectActions and getActions read that shared state, so what they return reflects the last
 * rebuild.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

/**
 * Lists available styles.
 */
public class StyleActionManager
{
    private static final Log log = LogFactory.getLog(StyleActionManager.class);
    /**
     * Shared by every sort, and each bucket is sorted in place with it.
     */
    private static final StyleComparator sortComparator = new StyleComparator();

    /**
     * When true, rebuild adds a plain td or th entry to table-cell buckets that lack one; see
     * ensureCellStyles.
     */
    private final boolean addCellDefaults;

    /**
     * Builds the style lists from the actions of the given style reader.
     */
    public StyleActionManager(FontConfigActions actions, boolean addCellDefaults) {
        // Only actions whose getType() is 0 are accepted, and any other type fails before any
        // state is set.
        if (actions.getType() != 0) {
            throw new IllegalArgumentException("Must pass in a style reader");
        }
        this.addCellDefaults = addCellDefaults;
        styleReader = actions;

        // Both headings are created once here, while forceStyle is still false, and are reused as
        // the first entry of the paragraph and inline sections on every rebuild.
        headingAction = createAction("IS_STYLE_HEADING", ResourceStrings.getString(1455));
        secondaryHeadingAction = createAction("IS_STYLE_HEADING", ResourceStrings.getString(1454));

        for (int i = 0; i < styleReader.getActionCount(); i++) {
            LorvoriaAction action = styleReader.getAction(i);
            // Stores each configured action's place in reader order; addNamedStyles copies this
            // value onto the class items it creates.
            action.putValue("CONFIG_XML_POSITION", i);
            configuredStyles.add((ClassItem)action);
        }

        // Until the first rebuild, the output is just the configured styles in reader order, with
        // no headings.
        outputActions.addAll(configuredStyles);
    }

    /**
     Lookup styles from a list of non-conforming style names. Returns the conforming ClassItems for those
     in the collection.
     */
    public static ArrayList<ClassItem> lookupStyles(List<String> styleNames, boolean caseSensitive, final FontConfigActions actions)
    {
        final ArrayList<ClassItem> styles = new ArrayList<ClassItem>();

        for (final String className : styleNames)
        {
            final String classNameOriginal;
            final String lookup;
            if (!caseSensitive)
            {
                classNameOriginal = className;
                // Only the lookup key is lower-cased and the display name keeps the caller's
                // spelling, so with caseSensitive false "H1.Title" is looked up as "h1.title" but
                // named "H1.Title".
                lookup = className.toLowerCase();
            }
            else
            {
                lookup = classNameOriginal = className;
            }

            // A ClassItem is created for every name, including ones skipped below.
            final ClassItem item = (ClassItem) actions.createAction(lookup, classNameOriginal);

            // skip names without a dot unless their tag is an ExtraHtmlTag, and tags that take no style
            if (classNameOriginal.indexOf('.') == -1 && !(item.getTag() instanceof ExtraHtmlTag))
            {
                continue;
            }
            else if (!StyleType.allowsStyle(item.getTag()))
            {
                // allowsStyle rejects only FONT, so font-tagged items are never returned.
                continue;
            }
            styles.add(item);
        }

        return styles;
    }

    /**
     * adds our actions to the given list
     */
    public final void collectActions(List<LorvoriaAction> addTo)
    {
        // Copies under the output list's own monitor.
        synchronized(outputActions) {
            addTo.addAll(outputActions);
        }
    }

    /**
     * Resets the caret context from an element: first the tags found among its attribute names,
     * then each tag from the element up through its ancestors, stopping before BODY. Types are
     * recorded only for the ancestor chain, not for the attribute-name tags. A null element leaves
     * both sets empty, which classifyStyles treats as having no context.
     */
    public final void setElement(Element newElement)
    {
        currentTags.clear();
        currentTypes.clear();

        if (newElement != null) {
            // keep only the tags among the element's attribute names
            final Enumeration<?> names = ElementUtils.getElementAttributeNames(newElement);
            final List<Tag> tags = new LinkedList<Tag>();
            while (names.hasMoreElements()) {
                final Object name = names.nextElement();
                if (TypeChecks.isInstance(name, Tag.class)) {
                    tags.add(Tag.class.cast(name));
                }
            }
            currentTags.addAll(tags);
            collectTags(newElement);
        }

        // Must run before rebuild, because classifyStyles only fills buckets that already exist as
        // keys.
        rebuildBlockStyles();
        rebuild();
    }

    public final void setForceStyle(final boolean forceStyle)
    {
        this.forceStyle = forceStyle;
    }

    /**
     * Replaces the context with an explicit tag list and the types mapped from it, then recreates
     * empty block buckets. It does not rebuild the output, so the new buckets stay empty until
     * sortStyles, setStyles or setElement runs.
     */
    public final void setTags(final List<Tag> tags)
    {
        final List<StyleType> types = Lists.mapList(new TagTypeFunction(), tags);

        currentTags.clear();
        currentTags.addAll(tags);
        currentTypes.clear();
        currentTypes.addAll(types);

        rebuildBlockStyles();
    }

    /**
     * Creates one empty bucket for each current tag whose type is other-block or table-cell, in
     * currentTags order, and that order later fixes the order of the block sections. Other tags
     * get no bucket.
     */
    private void rebuildBlockStyles() {
        blockStyles.clear();
        for (final Tag tag : currentTags) {
            final StyleType t = StyleType.typeOf(tag);
            if (t == StyleType.TYPE_OTHERBLOCK || t == StyleType.TYPE_TABLECELL) {
                blockStyles.put(tag, new ArrayList<ClassItem> (1));
            }
        }
    }

    /**
     * Walks parent links from e, adding each tag and its type; BODY and everything above it are
     * excluded, and a null start adds nothing.
     */
    private void collectTags(Element e) {
        while (e != null) {
            final HTML.Tag tag = ElementUtils.getTag(e);
            if (tag == HTML.Tag.BODY) break;
            currentTags.add(tag);
            currentTypes.add(StyleType.typeOf(tag));
            e = e.getParentElement();
        }
    }

    /**
     * Filters in place: configured styles are removed from the caller's list, and that same list
     * object is then kept as externalStyles, so configured entries never appear twice.
     */
    public final void setStyles(final List<ClassItem> allStyles)
    {
        // drop the styles that are already configured
        for (final Iterator<ClassItem> i = allStyles.iterator(); i.hasNext();)
        {
            final ClassItem ca = i.next();
            if (configuredStyles.contains(ca))
            {
                i.remove();
            }
        }

        externalStyles = allStyles;
        rebuild();
    }

    /**
     * Output order is the paragraph heading and styles, then the inline heading and styles, then
     * one headed section per block bucket in bucket order. Empty buckets add nothing, not even a
     * heading.
     */
    private void rebuild() {
        sortStyles();
        addSortedStyles(paragraphStyles, headingAction, Tag.P);
        addSortedStyles(inlineStyles, secondaryHeadingAction, null);
        final List<LorvoriaAction> addTo = outputActions;
        final List<LorvoriaAction> styleActions = new ArrayList<LorvoriaAction>();
        for (Map.Entry<Tag, List<ClassItem>> me : blockStyles.entrySet()) {
            final List<ClassItem> styles = me.getValue();
            final Tag tag = me.getKey();
            // Default cell entries are added to the stored list, so they persist only until the
            // next sort clears it.
            if (addCellDefaults && StyleType.typeOf(tag) == StyleType.TYPE_TABLECELL) {
                ensureCellStyles(tag, styles);
            }
            styleActions.addAll(this.buildBlockActions(styles, tag));
        }
        addTo.addAll(styleActions);
    }

    /**
     * Clears every bucket and the output, then sorts the styles again. With an explicit reader
     * only configured styles are sorted, and the named styles gathered from them are never copied
     * into the buckets. Otherwise external styles follow, and each named style becomes a fresh
     * class item in every bucket, so one named style can appear in the paragraph, inline and each
     * block section.
     */
    public final void sortStyles() {
        outputActions.clear();
        paragraphStyles.clear();
        inlineStyles.clear();
        namedStyles.clear();
        for (List<ClassItem> styles : blockStyles.values()) {
            styles.clear();
        }
        classifyStyles(configuredStyles);
        if (styleReader.isExplicit()) return; // don't do the rest!
        classifyStyles(externalStyles);
        addNamedStyles(paragraphStyles);
        addNamedStyles(inlineStyles);
        for (Map.Entry<Tag, List<ClassItem>> me : blockStyles.entrySet()) {
            addNamedStyles(me.getValue());
        }
    }

    /**
     * Creates a new ClassItem for each named style from its "value" entry, used as both lookup and
     * display name, and carries over the configuration position.
     */
    private void addNamedStyles(final Collection<ClassItem> addTo) {
        // translate the named styles back into class items
        for (LorvoriaAction namedStyle : namedStyles) {
            final String styleName = (String)namedStyle.getValue("value");
            ClassItem ci = (ClassItem) createAction(styleName, styleName);
            ci.putValue("CONFIG_XML_POSITION", namedStyle.getValue("CONFIG_XML_POSITION"));
            addTo.add(ci);
        }
    }

    private void addSortedStyles(final List<ClassItem> classItems, final LorvoriaAction heading,
            final Tag tag)
    {
        final List<LorvoriaAction> actions = buildSortedActions(classItems, heading, tag);
        outputActions.addAll(actions);
    }

    /**
     * An empty list yields no actions, so no lone heading appears. Otherwise the list is sorted in
     * place, which reorders the stored bucket itself, and untagged items get the default tag.
     */
    private static ArrayList<LorvoriaAction> buildSortedActions(final List<ClassItem> classItems,
            final LorvoriaAction heading, final Tag tag)
    {
        final ArrayList<LorvoriaAction> actions = new ArrayList<LorvoriaAction>();
        if (! classItems.isEmpty() ) {
            actions.add(heading);
            Collections.sort(classItems, sortComparator);
            applyTagDefault(classItems, tag);
            actions.addAll(classItems);
        }
        return actions;
    }

    /**
     * A null default leaves items untouched. Only items with no tag are changed, and the tag is
     * set on the item objects themselves, so it stays on configured items across rebuilds.
     */
    private static void applyTagDefault(final List<ClassItem> classItems, final Tag tag) {
        if (tag == null) return;
        for (ClassItem ci : classItems) {
            if (ci.getTag() == null) ci.setTag(tag);
        }
    }

    /**
     * The heading text is formatted with the reader's display name for the tag, and a new heading
     * action is created on every call.
     */
    private ArrayList<LorvoriaAction> buildBlockActions(List<ClassItem> styles, Tag tag) {
        final String capName = styleReader.getStyles().getDisplayName(tag.toString());
        return buildSortedActions(styles, createAction("IS_STYLE_HEADING",
            ResourceStrings.getFormatted(1453, capName)), tag);
    }

    /**
     * A block tag gets a freshly built, headed, sorted list from its bucket, or an empty list when
     * it has no bucket. Any other tag gets a copy of the inline styles without a heading. Either
     * way the caller receives a new list.
     */
    public final List<LorvoriaAction> getActions(final Tag tag) {
        final List<? extends LorvoriaAction> classItems;
        if (tag.isBlock()) {
            final List<ClassItem> styles = blockStyles.get(tag);
            if (styles == null) classItems = Collections.emptyList();
            else classItems = buildBlockActions(styles, tag);
        } else {
            classItems = inlineStyles;
        }
        return new ArrayList<LorvoriaAction>(classItems);
    }

    /**
     * Adds the counterpart cell entry. A TH bucket gets a plain td item unless an item tagged TD
     * with no class name is already there, and a TD bucket gets a plain th item in the same way.
     * Each item's name comes from the reader's display name for the tag.
     */
    private void ensureCellStyles(final Tag tag, final List<ClassItem> styles) {
        boolean hasTd = false;
        boolean hasTh = false;
        for (ClassItem ci : styles) {
            if (ci.getTag() == Tag.TD && ci.getClassName() == null) {
                hasTd = true;
            } else if (ci.getTag() == Tag.TH && ci.getClassName() == null) {
                hasTh = true;
            }
        }
        if (tag == Tag.TH && !hasTd) {
            styles.add((ClassItem)createAction("td", styleReader.getStyles().getDisplayName("td")));
        } else if (tag == Tag.TD && !hasTh) {
            styles.add((ClassItem)createAction("th", styleReader.getStyles().getDisplayName("th")));
        }
    }

    /**
     * Each item first takes the current forceStyle flag. Paragraph styles are kept when the
     * context includes a paragraph type or has no types at all. Block and cell styles go only into
     * an existing bucket for their exact tag. Unknown types are logged and dropped.
     */
    private void classifyStyles(final Collection<ClassItem> styles)
    {
        for (ClassItem classItem : styles) {
            applyForceStyle(classItem);

            final Tag tag = classItem.getTag();
            final StyleType type = classItem.getStyleType();
            switch (type) {
                case TYPE_PARAGRAPH:
                    if (currentTypes.contains(StyleType.TYPE_PARAGRAPH) ||
                        currentTypes.isEmpty())
                        paragraphStyles.add(classItem);
                    break;
                case TYPE_INLINE:
                    // Inline styles without a tag, or while no tags are current, become named styles.
                    // Otherwise they are listed when their tag is current or is a span.
                    if (tag == null || currentTags.isEmpty()) {
                        namedStyles.add(classItem);
                    } else if (currentTags.contains(tag) || tag == Tag.SPAN) {
                        inlineStyles.add(classItem);
                    }
                    break;
                case TYPE_TABLECELL:
                case TYPE_OTHERBLOCK:
                    if (blockStyles.containsKey(tag))
                        blockStyles.get(tag).add(classItem);
                    break;
                default:
                    log.warn("Unknown tag style type: " + classItem);
                    break;
            }
        }
    }

    /**
     * Every action is created through the reader, and ClassItems also get the current forceStyle
     * flag.
     */
    private LorvoriaAction createAction(final String founding, final String named) {
        final LorvoriaAction action = styleReader.createAction(founding, named);
        if (action instanceof ClassItem) applyForceStyle((ClassItem) action);
        return action;
    }

    private void applyForceStyle(final ClassItem item) {
        item.setForceStyle(forceStyle);
    }

    /**
     * Read when actions are created or sorted, so a change takes effect from the next sort.
     */
    private boolean forceStyle;

    /**
     * Stays empty until setStyles is called.
     */
    private List<ClassItem> externalStyles = Collections.emptyList();
    private List<ClassItem> configuredStyles = new ArrayList<ClassItem>(5); // as defined in the config.xml

    /** the final line up of actions */
    private List<LorvoriaAction> outputActions = new ArrayList<LorvoriaAction>(1);
    // reorganized actions by styles/tag types
    private List<ClassItem> paragraphStyles = new ArrayList<ClassItem>(1);
    private List<ClassItem> inlineStyles = new ArrayList<ClassItem>(1);
    private List<ClassItem> namedStyles = new ArrayList<ClassItem>(1);
    /**
     * Keyed by the current block and cell tags; insertion order decides the order of the block
     * sections.
     */
    private Map<Tag, List<ClassItem>> blockStyles = new LinkedHashMap<Tag, List<ClassItem>>(1);

    /**
     * Ordered with the attribute-name tags first, then the element and its ancestors from
     * innermost outward.
     */
    private LinkedHashSet<Tag> currentTags = new LinkedHashSet<Tag>();
    private Set<StyleType> currentTypes = EnumSet.noneOf(StyleType.class);

    private final FontConfigActions styleReader;

    private final LorvoriaAction headingAction;
    private final LorvoriaAction secondaryHeadingAction;
}
