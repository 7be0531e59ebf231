package app.editor;

import java.util.Comparator;

import javax.swing.Action;

/**
 * Orders the entries of a style list by the name they show, ignoring case.
 */
final class StyleComparator implements Comparator<ClassItem> {

    @Override
    public int compare(final ClassItem lhs, final ClassItem rhs) {
        // String.valueOf turns a missing name into "null", which then sorts as that text.
        return String.valueOf(lhs.getValue(Action.NAME)).compareToIgnoreCase(String.valueOf(rhs.getValue(Action.NAME)));
    }
}
