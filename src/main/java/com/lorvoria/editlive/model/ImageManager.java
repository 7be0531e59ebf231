package com.lorvoria.editlive.model;

import java.util.Collection;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Finds the images of the editor's document: the one selected, and the local files the document
 * refers to.
 */
public interface ImageManager {

    /**
     * The image element at the selection, or null when no image is selected.
     */
    Element getImageElement();

    /**
     * The elements that refer to a local file, keyed by the file's URL, for each tag the given map
     * names with the attribute that holds the URL.
     */
    Map<String, Collection<Element>> getLocalFilesWithAttributes(Map<HTML.Tag, HTML.Attribute> attributes);
}
