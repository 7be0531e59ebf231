/*
 * Builds WCAG level A checks, each mandatory and defined by a severity, a criterion id, title and
 * description keys, and a reference link. They are passed through createFromResources, so none
 * carries a mnemonic. Some factories take the severity from the caller and the rest fix it. Every
 * call creates a fresh translator and a fresh check object.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

public final class WcagAChecks {
    /**
     * The caller supplies the severity, so the same criterion can be reported as an error or as a
     * warning; the criterion, keys and link stay fixed.
     */
    public static AccessibilityCheck createImageAlt(ErrorLevel errorType) {
        return create(errorType,
                      "1.1.1",
                      1245,
                      1246,
                      "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H37.html");
    }

    /**
     * Returns both checks in a fixed-size list. The second uses criterion 2.2.2 with the same
     * level, keys and link as createPauseStop.
     */
    public static List<AccessibilityCheck> createAllImageAlt() {
        AccessibilityCheck altAdequate = create(ErrorLevel.MANUAL,
                                                "1.1.1",
                                                1377,
                                                1378,
                                                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/F20");

        AccessibilityCheck altNonText = create(ErrorLevel.MANUAL,
                                               "2.2.2",
                                               1255,
                                               1379,
                                               "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186");

        return Arrays.asList(altAdequate, altNonText);
    }

    /**
     * Fixed-warning factories like this one differ only in criterion, keys and link.
     */
    public static AccessibilityCheck createAudioOnly() {
        return create(ErrorLevel.WARNING,
                "1.2.1",
                1700,
                1701,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G158");
    }

    public static AccessibilityCheck createCaptions() {
        return create(ErrorLevel.WARNING,
                "1.2.2",
                1712,
                1713,
                "http://www.w3.org/WAI/WCAG20/quickref/#qr-media-equiv-captions");
    }

    public static AccessibilityCheck createAudioDescriptions() {
        return create(ErrorLevel.WARNING,
                "1.2.3",
                1702,
                1703,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G69");
    }

    /**
     * The caller picks the severity, as with createImageAlt.
     */
    public static AccessibilityCheck createInfoRelationships(ErrorLevel errorType) {
        return create(errorType,
                "1.3.1",
                1253,
                1254,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H43.html");
    }

    /**
     * Uses the same key pair as WcagAaChecks.createHeadingsLabels, but under a different criterion
     * and link.
     */
    public static AccessibilityCheck createTableHeaders() {
        return create(ErrorLevel.WARNING,
                "1.3.1",
                1334,
                1333,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G141.html");
    }

    /**
     * One of four factories here whose level is fixed at ERROR.
     */
    public static AccessibilityCheck createFormLabels() {
        return create(ErrorLevel.ERROR,
                "1.3.1",
                1328,
                1329,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H49");
    }

    /**
     * Shares its reference link with createFormLabels but has keys of its own.
     */
    public static AccessibilityCheck createHeadingStructure() {
        return create(ErrorLevel.WARNING,
                "1.3.1",
                1337,
                1338,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H49");
    }

    /**
     * Uses one key for both title and description, so the two strings come out the same.
     */
    public static AccessibilityCheck createColorOnly() {
        return create(ErrorLevel.MANUAL,
                "1.3.1",
                1375,
                1375,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/C22");
    }

    public static AccessibilityCheck createListMarkup() {
        return create(ErrorLevel.WARNING,
                "1.3.1",
                1335,
                1336,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H48");
    }

    /**
     * The caller chooses the severity, as with createLinkText below.
     */
    public static AccessibilityCheck createTextSpacing(ErrorLevel errorType) {
        return create(errorType,
                "1.3.1",
                1704,
                1705,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H39");
    }

    /**
     * The caller chooses the severity; criterion 1.3.1 is shared with several other factories
     * here.
     */
    public static AccessibilityCheck createLinkText(ErrorLevel errorType) {
        return create(errorType,
                "1.3.1",
                1706,
                1707,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H73");
    }
    /**
     * Uses the same keys as Section508Checks.createRuleD, but a different standard, criterion and
     * link, so the checks are not equal.
     */
    public static AccessibilityCheck createSensoryCues() {
        return create(ErrorLevel.MANUAL,
                "1.3.2",
                1251,
                1252,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/C6");
    }
    /**
     * Fixed as a manual check under criterion 1.4.1.
     */
    public static AccessibilityCheck createColorContrast() {
        return create(ErrorLevel.MANUAL,
                "1.4.1",
                1249,
                1250,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G14");
    }

    public static AccessibilityCheck createTextResize() {
        return create(ErrorLevel.WARNING,
                "1.4.2",
                1708,
                1709,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G170");
    }

    public static AccessibilityCheck createKeyboard() {
        return create(ErrorLevel.WARNING,
                "2.1.1",
                1359,
                1360,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/SCR20");
    }

    /**
     * Uses one key for both title and description.
     */
    public static AccessibilityCheck createTimingAdjustable() {
        return create(ErrorLevel.ERROR,
                "2.2.1",
                1341,
                1341,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/F41");
    }

    public static AccessibilityCheck createPauseStop() {
        return create(ErrorLevel.MANUAL,
                "2.2.2",
                1255,
                1379,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186");
    }

    public static AccessibilityCheck createNoTiming() {
        return create(ErrorLevel.MANUAL,
                "2.2.2",
                1255,
                1379,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186");
    }

    /**
     * Reuses createPauseStop's title key, criterion and link with its own description key, and is
     * fixed at ERROR.
     */
    public static AccessibilityCheck createInterruptions() {
        return create(ErrorLevel.ERROR,
                "2.2.2",
                1255,
                1340,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186");
    }

    public static AccessibilityCheck createPageTitles() {
        return create(ErrorLevel.MANUAL,
                "2.4.2",
                1388,
                1389,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H25");
    }

    /**
     * Fixed at ERROR, like createFormLabels and createTimingAdjustable.
     */
    public static AccessibilityCheck createLinkPurpose() {
        return create(ErrorLevel.ERROR,
                "2.4.4",
                1347,
                1348,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H30");
    }

    public static AccessibilityCheck createErrorIdentification() {
        return create(ErrorLevel.MANUAL,
                "3.3.2",
                1351,
                1352,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H44");
    }


    /**
     * Every check built here is tagged WCAG_2_A and MANDATORY; createFromResources gives it an
     * empty mnemonic and takes its text from a new translator.
     */
    private static AccessibilityCheck create(ErrorLevel errorType, String criterionId, int titleKey, int descriptionKey, String url) {
        return AccessibilityCheck.createFromResources(errorType,
                                                      Standard.WCAG_2_A,
                                                      Priority.MANDATORY,
                                                      criterionId,
                                                      titleKey,
                                                      descriptionKey,
                                                      url);
    }

}
