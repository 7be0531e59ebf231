/*
 * Holds one autosave file's metadata read from its JSON form: the save time, whether the source
 * had been retrieved, and the file path. Instances sort by timestamp, so the newest ends up last
 * in a sorted list.
 */
package com.lorvoria.editlive.plugins.autoSave;

import org.json.simple.JSONObject;

import java.util.Date;

public final class AutoSaveEntry implements Comparable {

    private Date timestamp;

    private final String filePath;

    private final boolean sourceRetrieved;

    public AutoSaveEntry(JSONObject map, String filePath) {
        // A missing timestamp key leaves timestamp null; the key holds milliseconds since the
        // epoch, as written by AutoSaveFileStore.save.
        final Long timestamp = (Long) map.get("timestamp");
        if (timestamp != null) {
            this.timestamp = new Date(timestamp.longValue());
        }

        this.filePath = filePath;

        // Files written without this key are read as not retrieved.
        Boolean sourceRetrieved = (Boolean) map.get("sourceRetrieved");

        if (sourceRetrieved == null) {
            sourceRetrieved = Boolean.FALSE;
        }

        this.sourceRetrieved = sourceRetrieved.booleanValue();
    }

    public final Date getTimestamp() {
        return timestamp;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final boolean isSourceRetrieved() {
        return sourceRetrieved;
    }
    
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AutoSaveEntry that = (AutoSaveEntry) o;

        return sourceRetrieved == that.sourceRetrieved &&
               (filePath == null ? that.filePath == null : filePath.equals(that.filePath)) &&
               (timestamp == null ? that.timestamp == null : timestamp.equals(that.timestamp));

    }

    @Override
    public final int hashCode() {
        int result = timestamp == null ? 0 : timestamp.hashCode();
        result = 31 * result + (filePath == null ? 0 : filePath.hashCode());
        result = 31 * result + (sourceRetrieved ? 1 : 0);
        return result;
    }

    @Override
    public final int compareTo(Object o) {
        AutoSaveEntry other = (AutoSaveEntry) o;

        // Orders by timestamp alone, so two entries with equal times compare as 0 even when
        // equals, which also checks path and flag, returns false.
        return timestamp.compareTo(other.timestamp);
    }
}
