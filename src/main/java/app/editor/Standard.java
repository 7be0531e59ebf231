/*
 * Standards whose checks a setting can turn on, off or hide.
 */
package app.editor;

public enum Standard {
    WCAG_2_A,
    WCAG_2_AA,
    SECTION_508,
}
