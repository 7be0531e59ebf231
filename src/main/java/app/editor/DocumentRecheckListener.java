/*
 * Reruns the accessibility check on every insert, remove or attribute change in the document and
 * passes the new list to the dialog's setResults while the dialog is visible. A change that
 * arrives while the dialog is hidden makes the listener remove itself from that document, so later
 * edits no longer trigger checks. A BadLocationException from the check is logged, and the dialog
 * keeps its previous results.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Listener for document changes that triggers rechecking when the dialog is visible.
 */
public final class DocumentRecheckListener implements DocumentListener {
    private final Log log = LogFactory.getLog(DocumentChecker.class);
    private final AccessibilityDialog dialog;
    private final DocumentChecker checker;

    public DocumentRecheckListener(final AccessibilityDialog dialog, final DocumentChecker checker) {
        this.dialog = dialog;
        this.checker = checker;
    }

    public void removeUpdate(final DocumentEvent e) {
        recheck(e);
    }

    public void insertUpdate(final DocumentEvent e) {
        recheck(e);
    }

    public void changedUpdate(final DocumentEvent e) {
        recheck(e);
    }

    private void recheck(final DocumentEvent e) {
        try {
            final Document doc = e.getDocument();
            if (dialog.isVisible()) {
                final List<AccessibilityIssue> result = checker.collectErrors(doc);
                dialog.setResults(result);
            }
            else {
                // Removal happens on the first change after the dialog is hidden, not at the
                // moment it is hidden.
                doc.removeDocumentListener(DocumentRecheckListener.this);
            }
        } catch (BadLocationException ex) {
            log.error("Failed to recheck document.", ex);
        }
    }
}
