/*
 * Declares access to an Element and a string-keyed tag attribute map with its setter.
 */
package com.lorvoria.editlive.common;

import java.util.Map;

import javax.swing.text.Element;

public interface CustomView {
    public Map<String, ?> getTagAttributes();
    public void setTagAttributes( Map<String, ?> iAttributes );
    public Element getElement();
}
