/*
 * Answers only the name "helpmenu", with a help-icon entry under the common filters that wraps
 * three handler actions looked up by name; other names give an empty Maybe.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

public final class HelpMenu extends MenuActionBase {
    public HelpMenu(ActionManager actionManager, PlatformInfo context) {
        super(actionManager, context);
    }

    @Override
    public final Maybe<ActionEntry> create(final String name) {
        if ("helpmenu".equals(name)) {
            return CapsuleActions.wrapEntries(ActionBuilder.ofIcon(Messages.getString(1436), IconLibrary.getHelpIcon())
                    .withFilterList(_handler.commonFilters),
                        _handler.getActions("showHelp", "eljAboutELJ", "enableDebug"));
        } else {
            return Maybe.empty();
        }
    }
}
