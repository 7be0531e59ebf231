/*
 * Builds WCAG level AA checks, each mandatory and without a mnemonic, with title and description
 * read from a translator by key. The private create looks the text up itself rather than calling
 * AccessibilityCheck.createFromResources. The fields come out the same way, except that the
 * standard is WCAG_2_AA.
 */
package app.editor;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslators;

import java.util.Arrays;
import java.util.List;

public final class WcagAaChecks {
    public static AccessibilityCheck createRealTimeCaptions() {
        return create(ErrorLevel.WARNING,
                "1.2.4",
                1710,
                1711,
                "http://www.w3.org/WAI/WCAG20/quickref/#qr-media-equiv-real-time-captions");
    }

    /**
     * Uses the same keys as WcagAChecks.createAudioDescriptions, but is manual, has criterion
     * 1.2.5 and links elsewhere.
     */
    public static AccessibilityCheck createAudioDescription() {
        return create(ErrorLevel.MANUAL,
                "1.2.5",
                1702,
                1703,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G78");
    }

    /**
     * Uses the same key pair as WcagAChecks.createTableHeaders, under a different criterion and
     * link.
     */
    public static AccessibilityCheck createHeadingsLabels() {
        return create(ErrorLevel.WARNING,
                "2.4.6",
                1334,
                1333,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G130");
    }

    /**
     * Returns two manual checks in a fixed-size list; the second uses one key for both title and
     * description.
     */
    public static List<AccessibilityCheck> createAll() {
        AccessibilityCheck colorContrastText = create(ErrorLevel.MANUAL,
                "1.4.3",
                1324,
                1325,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G18");

        AccessibilityCheck colorContrastImages = create(ErrorLevel.MANUAL,
                "1.4.5",
                1714,
                1714,
                "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/C22");

        return Arrays.asList(colorContrastText, colorContrastImages);
    }

    /**
     * Creates a new translator on each call. The Maybe is empty, so CheckLabels names these checks
     * by criterion id.
     */
    private static AccessibilityCheck create(ErrorLevel errorType, String criterionId, int titleKey, int descriptionKey, String url) {
        Translator trans = AccessibilityTranslators.createTranslator();
        String title = trans.getString(titleKey);
        String description = trans.getString(descriptionKey);
        return AccessibilityCheck.create(errorType,
                                         Standard.WCAG_2_AA,
                                         Priority.MANDATORY,
                                         criterionId,
                                         Maybe.<Character>empty(),
                                         title,
                                         description,
                                         url);
    }

}
