/*
 * Builds the toolbar entry that opens a popup of button groups for alignment and indentation, and
 * only for the name "alignindentmenu". Any other name yields an empty Maybe.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.awt.ComponentOrientation;
import java.util.Arrays;

public final class AlignIndentMenu extends MenuActionBase {
    public AlignIndentMenu(ActionManager actionManager, PlatformInfo context) {
        super(actionManager, context);
    }
    @Override
    public final Maybe<ActionEntry> create(final String name) {
        if ("alignindentmenu".equals(name)) {
            // The icon follows the text direction of the message locale: left-to-right locales get
            // the align-left icon and all others get the align-right icon. The align actions are
            // the first group and the indent actions the second.
            return buttonRowsPopupMenu_(ActionBuilder.ofIcon(Messages.getString(1703),
                    ComponentOrientation.getOrientation(Messages.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT
                            ? IconLibrary.getAlignLeftIcon() : IconLibrary.getAlignRightIcon())
                    .withFilterList(_handler.commonFilters)
                    .withFilter(noEmbedsInSelectionFilter),
                    Arrays.asList(_handler.getAlignActions(), _handler.getIndentActions()));
        } else {
            return Maybe.empty();
        }
    }
}
