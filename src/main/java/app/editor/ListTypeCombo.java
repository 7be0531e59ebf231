/*
 * Builds the combo that picks among the style lists for ordered and unordered lists, plus its
 * label. The context creates one selection model per list type and returns them as a Pair.
 * itemsSource swaps the combo's model to the one that matches a chosen style, and does nothing for
 * an empty choice. create calls itemsSource once with the state's style, so the combo starts in
 * step with it.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.lists.ListState;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.html.HTML;

public class ListTypeCombo {
    /**
     * Shared with ListTypeUpdater, which logs any style that is neither OL nor UL.
     */
    static final Log log = LogFactory.getLog(ListTypeCombo.class);
    public final Consumer_<Maybe<ListStyle>> itemsSource;
    public final JLabel label;
    public final JComboBox typeCombo;

    private ListTypeCombo(
            final Consumer_<Maybe<ListStyle>> itemsSource, final JLabel label, final JComboBox typeCombo) {
        this.itemsSource = itemsSource;
        this.label = label;
        this.typeCombo = typeCombo;
    }

    static ListTypeCombo create(final ListState state) {
        final Maybe<String> labelSource = state.label;

        final List<HTML.Tag> items = FixedLists.listOf(HTML.Tag.OL, HTML.Tag.UL);
        final JComboBox typeCombo = state.context.createStyleCombo(items);
        final Pair defaultListBoxModels =
                state.context.createSelectionModels(
                        state.listType.map(new Mapper<ListStyle, HTML.Tag>() {
                            @Override
                            public HTML.Tag apply(final ListStyle ls) {
                                return ls.tag.htmlTag;
                            }
                        }),
                        labelSource,
                        HTML.Tag.UL,
                        HTML.Tag.OL);

        final Consumer_<Maybe<ListStyle>> itemsSource = new Consumer_<Maybe<ListStyle>>() {
            @Override
            public void accept(final Maybe<ListStyle> style) {
                // An empty style runs an empty task, leaving the combo's model and enabled state
                // as they were.
                style.consume(new ListTypeUpdater(typeCombo, defaultListBoxModels), new EmptyTask());
            }
        };
        itemsSource.accept(state.listType);

        final JLabel typeLabel = ComponentFactory.newLabel(ResourceStrings.getString(305) + ':');
        return new ListTypeCombo(itemsSource, typeLabel, typeCombo);
    }
}
