package app.editor;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslators;

import javax.swing.Icon;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * A failed requirement for a particular rule. The description is a key that can be used to look up a message when
 * displaying the error.
 */
public final class AccessibilityIssue {

    /**
     * Each issue gets its own translator, which turns standard, priority and level values into
     * display labels.
     */
    private final Translator t = AccessibilityTranslators.createTranslator();
    
    private final Position position;
    private final Element element;

    private AccessibilityCheck info;
    

    private AccessibilityIssue(final Element element, final Position position, final AccessibilityCheck info) {
        this.position = position;
        this.element = element;
        this.info = info;
    }

    /**
     * The argument order differs from the constructor's; both take an Element and a Position.
     */
    public static AccessibilityIssue of(Position position, Element element, AccessibilityCheck info) {
        return new AccessibilityIssue(element, position, info);
    }

    /**
     * The key for this error.
     */
    public String getKey() {
        // Despite the name, this returns the check's description field.
        return info.description;
    }

    public ErrorLevel getSeverity() {
        return info.errorType;
    }

    /**
     * The standard this issue applies to.
     */
    public Standard getSource() {
        return info.standard;
    }

    /*
     * The help url associated with this issue.
     */
    public String getHelp() {
        return info.url;
    }

    /**
     * Returns the position this issue applies to. This will be a position counted from the beginning of the document.
     */
    public Position getOffsetPosition() {
        // May be null; toString leaves out the offset when it is.
        return position;
    }

    /**
     * The short error message to display for this issue.
     */
    public String getMessage() {
        return info.title;
    }

    public String getSourceText() {
        return CheckLabels.priorityLabel(t, info.priority);
    }
    
    public String getDescription() {
        // This is the translated standard label, not the description key.
        return CheckLabels.standardLabel(t, info.standard);
    }
    
    public Icon getIcon() {
        return CheckIcons.iconFor(info.errorType);
    }
    
    public String getTitle() {
        return CheckLabels.errorTypeLabel(t, info.errorType);
    }
    
    public String getFullText() {
        return CheckLabels.standardTitle(t, info.standard, info.criterionId, info.mnemonic);
    }
    
    public String getTip() {
        // Not translated, unlike getFullText.
        return CheckLabels.standardName(info.standard, info.criterionId, info.mnemonic);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFullText());
        sb.append(" - ");
        sb.append(info.title);
        if (position != null) {
            sb.append(" at ");
            sb.append(position.getOffset());
        }
        return sb.toString();
    }
    
    /**
     * Returns the element this issue applies to.
     */
    public Element getElement() {
        return element;
    }

}
