/*
 * Builds Section 508 checks, each mandatory, sharing one reference link and identified by a
 * single-letter mnemonic. Most factories produce manual checks through createManual, while
 * createWithLevel, createWarning and createRuleJError set another level. Title and description
 * come from translation keys, and some factories use one key for both.
 */
package app.editor;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslators;

import java.util.Arrays;
import java.util.List;

public final class Section508Checks {

    public static AccessibilityCheck createWithLevel(ErrorLevel errorType) {
        // The caller chooses the level, while the mnemonic and keys stay fixed.
        return create(errorType, 'A', 1363, 1363);
    }

    public static AccessibilityCheck createDefault() {
        return createManual('n', 1370, 1370);
    }

    public static AccessibilityCheck createWarning() {
        return create(ErrorLevel.WARNING, 'f', 1382, 1394);
    }

    public static AccessibilityCheck createRuleE() {
        return createManual('e', 1393, 1393);
    }

    public static AccessibilityCheck createRuleB() {
        return createManual('B', 1365, 1365);
    }

    public static AccessibilityCheck createRuleM() {
        return createManual('M', 1369, 1369);
    }

    public static AccessibilityCheck createRuleL() {
        return createManual('l', 1369, 1369);
    }

    public static AccessibilityCheck createRuleD() {
        return createManual('d', 1251, 1252);
    }

    /**
     * Returns four manual checks in a fixed-size list; every call builds a new list and new check
     * objects.
     */
    public static List<AccessibilityCheck> createAll() {
        return Arrays.asList(createManual('k', 1395, 1395),
                             createManual('O', 1361, 1361),
                             createManual('P', 1362, 1362),
                             createManual('C', 1364, 1364));
    }

    public static AccessibilityCheck createRuleH() {
        return createManual('H', 1367, 1399);
    }

    public static AccessibilityCheck createRuleG() {
        return createManual('G', 1366, 1400);
    }

    /**
     * Same mnemonic and keys as createRuleJ but at ERROR level, so the two checks are not equal.
     */
    public static AccessibilityCheck createRuleJError() {
        return create(ErrorLevel.ERROR, 'J', 1368, 1368);
    }

    public static AccessibilityCheck createRuleJ() {
        return createManual('J', 1368, 1368);
    }

    private static AccessibilityCheck createManual(char mnemonic, int titleKey, int descriptionKey) {
        return create(ErrorLevel.MANUAL, mnemonic, titleKey, descriptionKey);
    }

    /**
     * Builds its own translator on each call instead of going through
     * AccessibilityCheck.createFromResources, because that path always leaves the mnemonic empty.
     */
    private static AccessibilityCheck create(ErrorLevel errorType, char mnemonic, int titleKey, int descriptionKey) {
        Translator trans = AccessibilityTranslators.createTranslator();
        String title = trans.getString(titleKey);
        String description = trans.getString(descriptionKey);
        // Section 508 checks carry an empty criterion id; CheckLabels names them by mnemonic
        // instead.
        String criterionId = "";
        final String url = "http://www.section508.gov/index.cfm?fuseAction=stdsdoc#Web";
        // Upper-case letters passed in, such as 'B' or 'M', are stored lower-cased, so createRuleB
        // stores 'b'; CheckLabels.standardName upper-cases it again for display.
        return AccessibilityCheck.create(errorType,
                                         Standard.SECTION_508,
                                         Priority.MANDATORY,
                                         criterionId,
                                         Maybe.some(Character.toLowerCase(mnemonic)),
                                         title,
                                         description,
                                         url);
    }

}
