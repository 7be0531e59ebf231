package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.java2.config.ConfigItem;

import app.editor.ActionEntry;
import app.editor.Mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the entries of one group of a configured menu or toolbar, one for each item, from the
 * item's settings.
 */
final class ConfigGroupResolver implements Mapper<List<ConfigItem>, List<ActionEntry>> {

    private final ActionManager manager;

    ConfigGroupResolver(ActionManager manager) {
        this.manager = manager;
    }

    @Override
    public List<ActionEntry> apply(List<ConfigItem> items) {
        // There is one entry per item, in the items' order. An empty group gives an empty list.
        List<ActionEntry> entries = new ArrayList<ActionEntry>(items.size());
        for (ConfigItem item : items) {
            entries.add(manager.createAction(item.getSettings()));
        }
        return entries;
    }
}
