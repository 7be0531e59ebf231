package com.lorvoria.editlive.model;

import javax.swing.text.html.HTML;

/**
 * Read-only view of one document element: its tag, its kind and its attributes.
 */
public interface ElementInfo {

    HTML.Tag getTag();

    boolean isUnknownCustomTag();

    boolean isScriptTag();

    String getAttributesAsString();

    int getAttributeAsInt(HTML.Attribute pAttr);
}
