/*
 * Contract for accessibility rule checkers: check runs on single elements and may keep state
 * between calls, checkDocument reports issues that need the whole document, and configure passes
 * in settings.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public interface AccessibilityChecker {

    List<AccessibilityIssue> check(Element elem, DocumentManager editor, Charset charset, boolean preview) throws BadLocationException;
    
    List<AccessibilityIssue> checkDocument(DocumentManager editor, boolean preview) throws BadLocationException;

    void configure(ConfigItem item);
}
