package com.lorvoria.editlive.model;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Moves from one document element to its neighbours and ancestors.
 */
public interface ElementNavigator {

    Element getPreviousSibling();

    Element getAncestorWithTag(HTML.Tag tag);
}
