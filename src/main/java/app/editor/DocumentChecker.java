/*
 * Runs a set of accessibility checkers over a Swing text document and gathers their issues into
 * one list. collectErrors configures every checker, then walks each root element's tree
 * depth-first and asks each checker about each element, and finally adds each checker's
 * document-level issues. The manager, charset and checkAll flag given at construction go unchanged
 * to every check call.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * This class runs checkers on the document
 *
 */
public class DocumentChecker {

  private final DocumentManager documentManager;

  private final boolean checkAll;

  private final AccessibilityChecker[] checkers;

  private final Charset charset;

  private final ConfigItem config;

  public DocumentChecker(final DocumentManager documentManager,
                         final boolean checkAll,
                         final ConfigItem config,
                         final AccessibilityChecker[] checkers) {
    this.documentManager = documentManager;
    // Resolved once so every element check reuses it; an illegal or unsupported charset name makes
    // Charset.forName throw, so construction fails.
    charset = Charset.forName(documentManager.getCharset());
    this.checkAll = checkAll;
    this.config = config;
    this.checkers = checkers;
  }

  public final List<AccessibilityIssue> collectErrors(final Document sourceDoc) throws BadLocationException {

    // configure the checkers
    for (AccessibilityChecker checker : checkers) {
      // Runs on every call and before any check, so no checker reaches check or checkDocument
      // unconfigured.
      checker.configure(config);
    }

    final List<AccessibilityIssue> errors = new ArrayList<AccessibilityIssue>();

    // For each root element, walk the subtree
    for (Element rootEl : sourceDoc.getRootElements()) {
      collectFromElement(rootEl, errors);
    }

    // run any document-level checks
    for (AccessibilityChecker checker : checkers) {
      errors.addAll(checker.checkDocument(documentManager, checkAll));
    }

    return errors;
  }

  /**
   * Pre-order recursion: an element's issues, in checker order, come before those of its children,
   * and a BadLocationException from any checker stops the whole walk and reaches the caller.
   */
  private void collectFromElement(final Element element,
                                  final List<AccessibilityIssue> issues) throws BadLocationException {
    for (AccessibilityChecker checker : checkers) {
      issues.addAll(checker.check(element, documentManager, charset, checkAll));
    }

    for (int i = 0; i < element.getElementCount(); i++) {
      collectFromElement(element.getElement(i), issues);
    }
  }
}
