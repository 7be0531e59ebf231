/*
 * Immutable value that pairs a tab icon, title and description with the component holder that
 * ChoiceDialog shows as a card and takes its payload from. Instances are created only through of.
 */
package app.editor;

import javax.swing.Icon;

public final class ChoiceOption<T> {
    public final Icon icon;
    public final String title;
    public final String description;
    public final ComponentHolder<T> option;

    private ChoiceOption(Icon icon, String title, String description,
            ComponentHolder<T> option) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.option = option;
    }

    public static <T> ChoiceOption<T> of(Icon icon, String title, String description,
            ComponentHolder<T> option) {
        return new ChoiceOption<T>(icon, title, description, option);
    }
}
