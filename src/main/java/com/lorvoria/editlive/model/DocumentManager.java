/*
 * Declares how the model reads the editor's document: finding elements by position, id or tag,
 * getting navigator and info views of an element, reaching the table manager, and reading document
 * settings such as the charset, styles, base URL and whether the head is included.
 */
package com.lorvoria.editlive.model;

import com.lorvoria.editlive.model.table.TableManager;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The editor's document as the model sees it: its elements, tables, styles and settings.
 */
public interface DocumentManager {

    String getCharset();

    Element getBodyElement();

    boolean idExistsInDocument(String pResourceID);

    Element getCharacterElement(int pos);

    Element getParagraphElement(int pos);

    ElementNavigator getElementNavigator(Element pElement);

    ElementInfo getElementInfo(Element pElement);

    Document getDocument();

    TableManager getTableManager();

    String getStyles();

    Element getElementById(String anchorID);

    String getReturnBodyOnly();

    boolean isHeadIncluded();

    HTML.Tag getDeclaredCustomTag(String pTagName);

    String getBaseURL();

    Element getFirstChildElementByTag(Element pElement, HTML.Tag pTag);
}
