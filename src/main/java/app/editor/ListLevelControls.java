/*
 * Builds two labelled number fields for a list's numbering, one seeded from the state's start
 * value and one from its item value. selectionListener links these controls to the style picker:
 * given a style, it passes it to both fields and enables the labels only for an ordered list.
 * resultSupplier reads both fields each time it is called and packs them into a ListRange, so it
 * reflects the user's latest input. create runs the listener once with the state's style before
 * seeding the fields.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.OptionalValue;
import com.lorvoria.editlive.java2.editor.lists.ListNumberField;
import com.lorvoria.editlive.java2.editor.lists.ListRange;
import com.lorvoria.editlive.java2.editor.lists.ListState;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;
import com.lorvoria.editlive.java2.editor.lists.ListTag;

import java.util.Arrays;

import javax.swing.JLabel;

public final class ListLevelControls {
    public final JLabel firstLabel;
    public final ListNumberField firstList;
    public final JLabel secondLabel;
    public final ListNumberField secondList;
    /**
     * Reads the current field contents on every call; nothing is cached.
     */
    public final Thunk<ListRange> resultSupplier;
    /**
     * Called whenever the selected list style changes; an empty Maybe disables the labels.
     */
    public final Consumer_<Maybe<ListStyle>> selectionListener;

    private ListLevelControls(
            final JLabel firstLabel,
            final ListNumberField firstList,
            final JLabel secondLabel,
            final ListNumberField secondList,
            final Thunk<ListRange> resultSupplier,
            final Consumer_<Maybe<ListStyle>> selectionListener) {
        this.firstLabel = firstLabel;
        this.firstList = firstList;
        this.secondLabel = secondLabel;
        this.secondList = secondList;
        this.resultSupplier = resultSupplier;
        this.selectionListener = selectionListener;
    }

    public static ListLevelControls create(final ListState state) {
        final JLabel firstLabel = ComponentFactory.newLabel(ResourceStrings.getString(342));
        final ListNumberField firstList = new ListNumberField(4);
        final JLabel secondLabel = ComponentFactory.newLabel(ResourceStrings.getString(343));
        final ListNumberField secondList = new ListNumberField(4);

        final Consumer_<Maybe<ListStyle>> selectionListener = new Consumer_<Maybe<ListStyle>>() {
            @Override
            public void accept(final Maybe<ListStyle> listStyle) {
                // Both fields receive the style, whether it is present or empty.
                for (final ListNumberField numbering : Arrays.asList(firstList, secondList)) {
                    numbering.setListStyle(listStyle);
                }
                // An empty style or an unordered one disables the labels; only ol enables them.
                final boolean enabled = listStyle.map(new Mapper<ListStyle, Boolean>() {
                    @Override
                    public Boolean apply(final ListStyle ls) {
                        return ls.tag == ListTag.ol;
                    }
                }).orValue(false);
                for (final JLabel label : Arrays.asList(firstLabel, secondLabel)) {
                    label.setEnabled(enabled);
                }
            }
        };
        // Runs once up front, so the fields and labels match the initial style before the user
        // makes any choice.
        selectionListener.accept(state.listType);
        addMatchingItems(firstList, state, state.startValue);
        addMatchingItems(secondList, state, state.itemValue);

        return new ListLevelControls(
                firstLabel,
                firstList,
                secondLabel,
                secondList,
                new Thunk<ListRange>() {
                    @Override
                    public final ListRange get() {
                        // An empty field becomes an empty OptionalValue rather than a number, so the
                        // range can tell an unset value apart from any real one.
                        return ListRange.of(
                                firstList.getValue().mapOr(new Mapper<Integer, OptionalValue<Integer>>() {
                                    @Override
                                    public OptionalValue<Integer> apply(final Integer i) {
                                        return OptionalValue.of(i);
                                    }
                                }, OptionalValue.<Integer>empty()),
                                secondList.getValue().mapOr(new Mapper<Integer, OptionalValue<Integer>>() {
                                    @Override
                                    public OptionalValue<Integer> apply(final Integer i) {
                                        return OptionalValue.of(i);
                                    }
                                }, OptionalValue.<Integer>empty()));
                    }
                }, selectionListener);
    }

    private static void addMatchingItems(
            final ListNumberField numbering, final ListState state, final Maybe<Integer> values) {
        // Nothing is set unless a value and a style are both present and the style is ordered; for
        // example, a start of 3 with a ul style leaves the field untouched.
        for (final Integer start : values) {
            for (final ListStyle ls : state.listType) {
                if (ls.tag == ListTag.ol) {
                    numbering.setValue(start);
                }
            }
        }
    }
}
