/*
 * Builds an inline toolbar from groups of actions, with a flag that selects inline mode.
 */
package com.lorvoria.editlive.ephoxaction.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

public interface ToolbarFactory {
    InlineToolbar createInlineToolbar(List<List<LorvoriaAction>> _actions, boolean inline);
}
