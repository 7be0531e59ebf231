/*
 * Lets a caller ask the user for one line of text, so the prompt can be replaced.
 */
package app.editor;

import javax.swing.JComponent;

public interface TextInputPrompter {
    public String promptForText(String userName, String title, JComponent component, String minValue);
}
