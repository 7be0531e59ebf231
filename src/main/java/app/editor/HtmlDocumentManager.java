/*
 * Exposes an editor's HTMLDocument through the DocumentManager interface. Most queries go to the
 * current document or to ElementUtils. Charset and base URL come from the EditorController, and
 * tables and styles come from the injected managers. As a PropertyChangeListener, it swaps in a
 * new document when a "document" property change carries an HTMLDocument, so later calls read the
 * replacement.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ElementNavigator;
import com.lorvoria.editlive.model.table.TableManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class HtmlDocumentManager implements DocumentManager, PropertyChangeListener {
  /**
   * Not final because propertyChange replaces it; every document query reads this field at call
   * time.
   */
  private HTMLDocument document;
  private final EditorController context;
  private final TableManager tableManager;
  private final DocumentStyleReader styleSheets;
  private final boolean returnBodyOnly;

  public HtmlDocumentManager(HTMLDocument document, EditorController context,
      TableManager tableManager, DocumentStyleReader styleSheets, boolean returnBodyOnly) {
    this.document = document;
    this.context = context;
    this.tableManager = tableManager;
    this.styleSheets = styleSheets;
    this.returnBodyOnly = returnBodyOnly;
  }

  @Override public String getCharset() {
    return context.getEffectiveCharset().toString();
  }

  @Override public Element getBodyElement() {
    return ElementUtils.getBodyElement(document);
  }

  @Override public boolean idExistsInDocument(String pResourceID) {
    return ElementUtils.containsElementWithId(pResourceID, document);
  }

  @Override public Element getCharacterElement(int pos) {
    return document.getCharacterElement(pos);
  }

  @Override public Element getParagraphElement(int pos) {
    return document.getParagraphElement(pos);
  }

  @Override public ElementNavigator getElementNavigator(Element pElement) {
    // Each call builds a fresh wrapper around the element; nothing is cached.
    return new ElementNavigation(pElement);
  }

  @Override public ElementInfo getElementInfo(Element pElement) {
    return new HtmlElementInfo(pElement);
  }

  @Override public Document getDocument() {
    return document;
  }

  @Override public TableManager getTableManager() {
    return tableManager;
  }

  @Override public String getStyles() {
    return styleSheets.getStyles();
  }

  @Override public Element getElementById(String anchorID) {
    return document.getElement(anchorID);
  }

  @Override public String getReturnBodyOnly() {
    // Reported as the text "true" or "false" rather than as a boolean.
    return Boolean.toString(returnBodyOnly);
  }

  @Override public boolean isHeadIncluded() {
    // Fixed at true whatever document is loaded.
    return true;
  }

  @Override public HTML.Tag getDeclaredCustomTag(String pTagName) {
      return ExtraHtmlTag.lookup(pTagName);
  }

  @Override public String getBaseURL() {
    return context.getBaseUrl().toExternalForm();
  }

  @Override public void propertyChange(PropertyChangeEvent evt) {
    // Property names match in any case. A new value that is null or is not an HTMLDocument leaves
    // the current document in place.
    if ("document".equalsIgnoreCase(evt.getPropertyName()) && evt.getNewValue() instanceof HTMLDocument) {
        document = (HTMLDocument)evt.getNewValue();
    }
  }

  @Override public Element getFirstChildElementByTag(Element pElement, HTML.Tag pTag) {
    return ElementUtils.findChildByTag(pTag, pElement);
  }
}
