package com.lorvoria.editlive.custom;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagBehaviour;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.common.CustomTagSpec;

import app.editor.BlockTagView;
import app.editor.ExtraHtmlTag;
import app.editor.DecoratedView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.html.HTML;

public final class CustomTagController {
    private final Log log = LogFactory.getLog(CustomTagController.class);
    /**
     * One tag may carry several annotations; all are kept in registration order.
     */
    private final Map<String, List<CustomTagSpec>> annotationsByTag = new HashMap<String, List<CustomTagSpec>>(0);
    /**
     * Keyed by tag, so registering the same tag and kind again replaces the earlier spec.
     */
    private final Map<HTML.Tag, CustomTagSpec> viewsByTag = new HashMap<HTML.Tag, CustomTagSpec>(13);
    private final Map<String, String> customTags = new HashMap<String, String>(5);
    private Class<?> unregisteredViewClass;
    private Object unregisteredViewData;

    public CustomTagController() {
    }

    public HTML.Tag getDeclaredCustomTag(String name) {
        return ExtraHtmlTag.lookup(name);
    }

    public void registerCustomBlockTag(String tagName,
                                       Icon customIcon,
                                       String toolbarDescription,
                                       Icon collapsedIcon,
                                       String collapsedDescription,
                                       ViewClickListener clickHandler) {

        // Array order is icon, description, collapsed icon, collapsed description, click handler,
        // tag; the view class reads it by position.
        Object[] data = new Object[]{customIcon, toolbarDescription, collapsedIcon, 
                                     collapsedDescription, clickHandler, 
                                     ExtraHtmlTag.getOrCreate(tagName, true, false)};
        
        addCustomView(tagName, 1, BlockTagView.class, data);
    }

    public void registerCustomInlineTag(String tagName,
                                        Icon customIcon,
                                        String toolbarDescription,
                                        Icon collapsedIcon,
                                        String collapsedDescription,
                                        ViewClickListener clickHandler) {

        Object[] data = new Object[]{customIcon, toolbarDescription, collapsedIcon, 
                                     collapsedDescription, clickHandler, 
                                     ExtraHtmlTag.getOrCreate(tagName, false, false)};
        addCustomView(tagName, 0, DecoratedView.class, data);
    }

    /**
     * Registers an empty tag that has a custom image and click handler.
     */
    public void registerCustomEmptyTag(String tagName, Icon customIcon, String toolbarDescription, ViewClickListener clickHandler) {
        // Null slots keep positions aligned with the block and inline data arrays.
        Object[] data = new Object[]{customIcon, toolbarDescription, null, 
                                     null, clickHandler, 
                                     ExtraHtmlTag.getOrCreate(tagName, false, true)};
        // The collapsed icon and description are not used for empty tags.
        addCustomView(tagName, 2, DecoratedView.class, data);
    }

    /**
     * Register a Custom View to display a Custom Tag
     *
     * @param tagName      Tag To represent
     * @param viewClass    View class to represent with
     * @param extraData    Extra data to pass to the View class as an Object
     */
    public void registerCustomBlockView(String tagName, Class<?> viewClass, Object extraData) {
        addCustomView(tagName, 1, viewClass, extraData);
    }

    /**
     * Register a Custom View to display a Custom Tag
     *
     * @param tagName      Tag To represent
     * @param viewClass    View class to represent with
     * @param extraData    Extra data to pass to the View class as an Object
     */
    public void registerCustomInlineView(String tagName, Class<?> viewClass, Object extraData) {
        addCustomView(tagName, 0, viewClass, extraData);
    }

    /**
     * Register a Custom View to display a Custom Tag
     *
     * @param tagName      Tag To represent
     * @param viewClass    View class to represent with
     * @param extraData    Extra data to pass to the View class as an Object
     */
    public void registerCustomEmptyView(String tagName, Class<?> viewClass, Object extraData) {
        addCustomView(tagName, 2, viewClass, extraData);
    }

    /**
     * Register a Custom View to display a Custom Tag
     *
     * @param tagName      Tag To represent
     * @param viewClass    View class to represent with
     * @param extraData    Extra data to pass to the View class as an Object
     */
    public void registerCustomCollapsedView(String tagName, Class<?> viewClass, Object extraData) {
        addCustomView(tagName, 3, viewClass, extraData);
    }

    /**
     * Set the class to use to represent unregistered custom tags
     *
     * @param viewClass Class to create each time the Editor requires a View for a custom HTML Element.
     */
    public void setUnregisteredCustomTagView(Class<?> viewClass, Object extraData) {
        // viewClass must not be null, or getName throws.
        log.debug("Unregistered Custom Tag view is now " + viewClass.getName());
        unregisteredViewClass = viewClass;
        unregisteredViewData = extraData;
    }

    public Class<?> getUnregisteredCustomTagView() {
        return unregisteredViewClass;
    }

    public Object getUnregisteredCustomTagExtraData() {
        return unregisteredViewData;
    }

    public void registerViewAnnotation(String tagName, Class<?> viewClass, Object extraData) {
        logRegistration("View Annotation", tagName, viewClass, extraData);

        CustomTagSpec spec = new CustomTagSpec(tagName,
                0, viewClass, extraData, new CustomTagBehaviour());
        List<CustomTagSpec> annotationlist = annotationsByTag.get(tagName);
        if (annotationlist == null) {
            annotationlist = new ArrayList<CustomTagSpec>();
            annotationsByTag.put(tagName, annotationlist);
        }
        annotationlist.add(spec);
    }

    public List<CustomTagSpec> getViewAnnotationsForTag(String tagName) {
        // Null when the tag has no annotations, not an empty list.
        return annotationsByTag.get(tagName);
    }

    public Map<HTML.Tag, CustomTagSpec> getCustomViews() {
        return viewsByTag;
    }

    public Map<String, String> getCustomTags() {
        return customTags;
    }

    public CustomTagBehaviour getCustomTagBehaviour(String tagName) {
        HTML.Tag customTag = getDeclaredCustomTag(tagName);
        // Also null if the tag is declared but no view was registered for it.
        if (customTag == null || viewsByTag.get(customTag) == null) {
            return null;
        } else {
            return viewsByTag.get(customTag).getBehaviour();
        }
    }

    // type: 0 inline, 1 block, 2 empty, 3 collapsed
    public void addCustomView(String tagName, int type, Class<?> viewClass, Object extraData) {

        if (log.isDebugEnabled()) {
            String fullName;
            if (type == 1) {
                fullName = "Block";
            } else if (type == 0) {
                fullName = "Inline";
            } else if (type == 3) {
                fullName = "Collapsible";
            } else {
                fullName = "Empty";
            }
            logRegistration("Custom " + fullName + " View", tagName, viewClass, extraData);
        }

        // Block flag is set only for type 1; types 2 and 3 are both marked empty, so a collapsed
        // and an empty view for one tag share a key.
        viewsByTag.put(ExtraHtmlTag.getOrCreate(tagName, type == 1,
                type == 2 || type == 3),
                new CustomTagSpec(tagName, type, viewClass, extraData, new CustomTagBehaviour()));
    }

    private void logRegistration(String what, String tagName, Class<?> viewClass, Object extraData) {
        if (log.isDebugEnabled()) {
            StringBuilder buf = new StringBuilder();
            buf.append("Registering ");
            buf.append(what);
            buf.append(" for tag '");
            buf.append(tagName);
            buf.append("' with ");
            buf.append(viewClass);
            // Array data is expanded so its elements appear in the log.
            if (extraData instanceof Object[]) {
                buf.append(", data ");
                buf.append(Arrays.asList((Object[]) extraData));
            }
            log.debug(buf);
        }
    }

    /**
     * The unregistered view class and data are kept.
     */
    public void clear() {
        annotationsByTag.clear();
        customTags.clear();
        viewsByTag.clear();
    }
}
