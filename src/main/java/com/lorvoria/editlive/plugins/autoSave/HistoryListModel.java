/*
 * Holds the restore history for one key as a flat list in which AutoSaveEntry items are
 * interleaved with Integer headers that mark age groups. The constructor loads entries from the
 * store and caches display text for entries whose source was not retrieved; groupItems then
 * inserts the headers. getElementAt exposes headers as they are and entries as their timestamps
 * for HistoryCellRenderer, while getDisplayText and getKeyAt answer only for entries. removeAt
 * drops a header once no entries remain under it.
 */
package com.lorvoria.editlive.plugins.autoSave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

public final class HistoryListModel extends AbstractListModel {

    public static final Integer RECENT = 1;
    public static final Integer HOUR = 2;
    public static final Integer DAY = 3;
    /**
     * Marks an item that gets no header inserted before it; entries older than a day are also
     * assigned this value.
     */
    private static Integer NO_GROUP = -1;

    private List<Object> items;
    private List<Integer> groupsAdded;
    private AutoSaveFileStore store;

    private final Map<String,String> displayTexts = new HashMap<String,String>();

    public HistoryListModel(String key, AutoSaveFileStore store) {
        this.store = store;

        this.items = new java.util.ArrayList<Object>();
        items.addAll(store.listEntries(key));
        // Reverses the order that listEntries returns; the grouping below depends on the resulting
        // order.
        Collections.reverse(items);

        // update display text from entries where not retrieved
        for (Object item : items) {
            AutoSaveEntry entry = (AutoSaveEntry) item;
            if (!entry.isSourceRetrieved()) {
                displayTexts.put(entry.getFilePath(), AutoSaveFileStore.restoreContent(entry.getFilePath()));
            }
        }
        groupItems();
    }

    private void groupItems() {
        groupsAdded = new ArrayList<Integer>();

        for (int i = 0; i < this.items.size(); i++) {
            Date itemDate = ((AutoSaveEntry) items.get(i)).getTimestamp();
            // Age in whole minutes, truncated. For example, an entry 90 seconds old gives 1 and
            // lands in RECENT; a future timestamp gives a negative value and also lands in RECENT.
            int minutesDiff = (int) ((new Date().getTime() - itemDate.getTime()) / (1000 * 60));
            Integer groupValue = NO_GROUP;
            if (minutesDiff <= 5) {
                groupValue = RECENT;
            }
            else if (minutesDiff <= 60) {
                groupValue = HOUR;
            }
            else if (minutesDiff <= 1440) {
                groupValue = DAY;
            }

            // A header is inserted only before the first entry of each group. For ages 2, 3, 30
            // and 200 minutes the list becomes RECENT, e2, e3, HOUR, e30, DAY, e200; the extra i++
            // skips the shifted entry so it is not classified twice.
            if (groupsAdded.contains(groupValue)) {
                groupValue = NO_GROUP;
            } else {
                groupsAdded.add(groupValue);
            }

            if (!groupValue.equals(NO_GROUP)) {
                items.add(i, groupValue);
                i++;
            }
        }
    }

    public String getDisplayText(int index) {
        if (index < getSize() && items.get(index) instanceof AutoSaveEntry) {
            AutoSaveEntry item = (AutoSaveEntry) items.get(index);
            String key = item.getFilePath();
            String content = displayTexts.get(key);
            // Falls back to reading the store when the constructor did not cache this entry; a
            // null result becomes an empty string.
            if (content == null) {
                content = AutoSaveFileStore.restoreContent(key);
            }
            return content != null ? content : "";
        }

        return "";
    }

    public String getKeyAt(int index) {
        return index < getSize() && items.get(index) instanceof  AutoSaveEntry ? ((AutoSaveEntry)items.get(index)).getFilePath() : "";
    }

    public Object getElementAt(int index) {
        if (index < getSize()) {
            Object popped = items.get(index);
            // Entries are exposed as their Date timestamps, which the renderer casts to Date;
            // headers pass through as Integer.
            Object obj = (popped instanceof AutoSaveEntry) ? ((AutoSaveEntry) popped).getTimestamp() : popped;
            return obj;
        }
        else {
            return "";
        }
    }

    public int getSize() {
        return items.size();
    }

    public void removeAt(int index) {
        int startIndex = index;
        int endIndex = index;
        Object obj = items.remove(index);
        // After the removal, a header now directly before index is dropped too when nothing or
        // another header follows it. Example: RECENT, e1, HOUR, e2 with removeAt(1) leaves RECENT,
        // HOUR, e2, so RECENT is removed and the interval 0 to 1 is fired.
        if (index - 1 >= 0) {
            obj = items.get(index - 1);
            if (obj instanceof Integer) {
                if (index >= items.size() || items.get(index) instanceof Integer) {
                    items.remove(index - 1);
                    startIndex = index - 1;
                }
            }
        }
        fireIntervalRemoved(this, startIndex, endIndex);
    }
}
