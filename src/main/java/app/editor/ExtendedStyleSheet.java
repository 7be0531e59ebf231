package app.editor;

import javax.swing.text.html.StyleSheet;

/**
 * The style sheet the editor's own sheets build on.
 */
public class ExtendedStyleSheet extends StyleSheet {
}
