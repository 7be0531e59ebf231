/*
 * Describes one accessibility check as an immutable value: its severity, standard, priority,
 * criterion id, optional mnemonic, title, description and reference link. It also turns checks
 * into issues anchored at a document element. The factory methods check the required arguments and
 * build checks, and createFromResources fills the title and description from a translator.
 * runChecks and runChecksAt map a list of checks to one issue per check, all sharing a single
 * Position, while checkElement and createResult do the same for this one check. Equality compares
 * every field.
 */
package app.editor;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslators;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * This object represents a check that can be run to test the accessibility of a document.
 */
public final class AccessibilityCheck {
    /**
     * Severity of the check; CheckIcons and CheckLabels switch on it to pick an icon and a label
     * text.
     */
    public final ErrorLevel errorType;
    public final Standard standard;
    public final Priority priority;
    public final String criterionId;
    /**
     * Section508Checks fills this with a lower-cased letter, while the WCAG factories leave it
     * empty.
     */
    public final Maybe<Character> mnemonic;
    public final String title;
    public final String description;
    public final String url;

    /**
     * Private, so every instance goes through create, which rejects nulls for the required fields.
     */
    private AccessibilityCheck(ErrorLevel errorType,
                               Standard standard,
                               Priority priority,
                               String criterionId,
                               Maybe<Character> mnemonic,
                               String title,
                               String description,
                               String url) {
        this.errorType = errorType;
        this.standard = standard;
        this.priority = priority;
        this.criterionId = criterionId;
        this.mnemonic = mnemonic;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public static AccessibilityCheck create(ErrorLevel errorType,
                                            Standard standard,
                                            Priority priority,
                                            String criterionId,
                                            Maybe<Character> mnemonic,
                                            String title,
                                            String description,
                                            String url) {
        // criterionId and description are the two arguments not checked here, so create lets them
        // through even when null.
        Checks.requireNonNull(errorType);
        Checks.requireNonNull(standard);
        Checks.requireNonNull(priority);
        Checks.requireNonNull(mnemonic);
        Checks.requireNonNull(title);
        Checks.requireNonNull(url);
        return new AccessibilityCheck(errorType, standard, priority, criterionId, mnemonic, title, description, url);
    }

    // Builds a check without a mnemonic, looking up title and description by translation key
    public static AccessibilityCheck createFromResources(ErrorLevel errorType,
                                                         Standard standard,
                                                         Priority priority,
                                                         String criterionId,
                                                         int titleKey,
                                                         int descriptionKey,
                                                         String url) {
        // A new translator is made on each call, and both integer keys are resolved through it
        // before create runs its null checks.
        Translator trans = AccessibilityTranslators.createTranslator();
        return create(errorType,
                     standard,
                     priority,
                     criterionId,
                     Maybe.<Character>empty(),
                     trans.getString(titleKey),
                     trans.getString(descriptionKey),
                     url);
    }

    /**
     * Turns the varargs array into a fixed-size list view and pins one Position at the element's
     * start offset. createPosition throws BadLocationException if that offset is not valid in the
     * document. A Swing Position follows later edits, so the issues stay attached to the same
     * text.
     */
    public static List<AccessibilityIssue> runChecks(Element elem, AccessibilityCheck... checks) throws BadLocationException {
        List<AccessibilityCheck> checkList = Arrays.asList(checks);
        Document doc = elem.getDocument();
        Position pos = doc.createPosition(elem.getStartOffset());
        return runChecksAt(elem, pos, checkList);
    }

    public static List<AccessibilityIssue> runChecksAt(final Element elem,
                                                       final Position position,
                                                       List<AccessibilityCheck> checkList) {

        // Each check becomes one issue carrying the same position and element. The parameters are
        // final because the anonymous Mapper captures them.
        return Lists.mapList(new Mapper<AccessibilityCheck, AccessibilityIssue> () {
            @Override
            public AccessibilityIssue apply(AccessibilityCheck check) {
                return AccessibilityIssue.of(position, elem, check);
            }
        }, checkList);
    }

    /**
     * Wraps the single issue from createResult in an immutable one-element list, so callers get
     * the same shape as runChecks returns.
     */
    public final List<AccessibilityIssue> checkElement(Element element) throws BadLocationException {
        AccessibilityIssue accessibilityCheckResult = createResult(element);
        return Collections.singletonList(accessibilityCheckResult);
    }

    /**
     * Anchors the issue the same way as runChecks, but for this check only; each call creates a
     * fresh Position.
     */
    public final AccessibilityIssue createResult(Element element) throws BadLocationException {
        Document doc = element.getDocument();
        Position position = doc.createPosition(element.getStartOffset());
        return AccessibilityIssue.of(position, element, this);
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before the cast is reached.
        if (!(obj instanceof AccessibilityCheck)) return false;
        AccessibilityCheck other = (AccessibilityCheck)obj;
        // Enums are compared by identity, and strings and the Maybe by equals, so two checks built
        // from the same arguments compare equal.
        return  this.criterionId.equals(other.criterionId) &&
                this.description.equals(other.description) &&
                this.errorType == other.errorType &&
                this.url.equals(other.url) &&
                this.priority == other.priority &&
                this.mnemonic.equals(other.mnemonic) &&
                this.standard == other.standard &&
                this.title.equals(other.title);
    }

    @Override
    public final int hashCode() {
        throw new NotImplementedException();
    }
}
