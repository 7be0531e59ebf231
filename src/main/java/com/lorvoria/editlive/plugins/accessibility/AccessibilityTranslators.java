package com.lorvoria.editlive.plugins.accessibility;

import com.lorvoria.editlive.plugins.Translator;

/**
 * Makes the translator the accessibility checks read their numbered strings through.
 */
public final class AccessibilityTranslators {

    private AccessibilityTranslators() {
    }

    public static Translator createTranslator() {
        // The accessibility strings come from the ELJStrings bundle in this class's package.
        return new Translator(AccessibilityTranslators.class);
    }
}
