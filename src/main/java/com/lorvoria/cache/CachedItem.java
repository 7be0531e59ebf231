/*
 * Holds one converted value, either only in memory or backed by a temporary file written while the
 * source stream is converted. Construction reads the stream once. Without a cache directory the
 * value is pinned by hardReference; with one, a TeeInputStream copies the bytes to the file as the
 * converter consumes them. getObject serves the softly held value and, once that has been cleared,
 * reconverts the file with the same converter. dispose, isDataValid and the expiry methods let the
 * owning cache drop stale or broken entries.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;

/**
 * A cached value held in memory through a soft reference and optionally
 * backed by a temporary file.
 */
public class CachedItem<T> implements Expirable, Serializable {

    private static final transient Log log = LogFactory.getLog(CachedItem.class);

    private static final long serialVersionUID = 2250780452114807306L;

    /**
     * Used both at construction and for every reload from disk, so it must turn the file's bytes
     * into the same value it made from the original stream.
     */
    private final ContentConverter<T> converter;
    /**
     * Null when no cache directory was given, when the stream was null, or after an
     * OutOfMemoryError; in those cases getObject cannot rebuild a cleared value.
     */
    File fileCache;
    /**
     * Null means the item never expires; see isExpired.
     */
    private Date expiryDate;
    /**
     * Transient, so after deserialization this is null and getObject goes straight to the file.
     */
    transient SoftReference<T> convertedObject;
    /**
     * Strong reference that keeps a memory-only value from being collected, since there is no file
     * to rebuild it from.
     */
    transient T hardReference;

    /**
     * dispose compares against this by identity, so only this exact instance suppresses the expiry
     * text, not an equal date.
     */
    static final transient Date EPOCH = new Date(0);

    CachedItem(InputStream inputStream, ContentConverter<T> converter, File cacheDir)
            throws IOException {
        this.converter = converter;

        // A null stream leaves the item empty, with no file and no value.
        if (inputStream != null) {
            // Cache data
            try {
                if (cacheDir == null) {
                    setConvertedObjectData(inputStream);
                    hardReference = getObject();
                } else {
                    if (cacheDir.exists() == false) {
                        cacheDir.mkdirs();
                    }
                    // The empty suffix gives a file name with no extension; only a null suffix
                    // would add .tmp.
                    fileCache = File.createTempFile("cache", "", cacheDir);
                    OutputStream appendedCache = new BufferedOutputStream(
                            new FileOutputStream(fileCache));
                    // The converter reads through the tee, so the file is written as a side effect
                    // of conversion, not in a separate pass.
                    TeeInputStream teeInputStream = new TeeInputStream(inputStream, appendedCache);
                    try {
                        setConvertedObjectData(teeInputStream);
                    } finally {
                        try {
                            // A close failure is only logged at debug and not rethrown, so
                            // construction still succeeds.
                            teeInputStream.close();
                        } catch (IOException ex) {
                            log.debug("Potential failure loading data", ex);
                        }

                    }
                }
            } catch (OutOfMemoryError exception) {
                // Only OutOfMemoryError is caught; it resets all three holders so the item reads
                // as empty, not half-built. An IOException from the converter or from file
                // creation propagates after the finally below closes the source stream.
                log.debug("Unable to cache object", exception);
                hardReference = null;
                fileCache = null;
                convertedObject = null;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Copies the state field by field without reconverting; cloneAndResetConverter uses this to
     * swap in a new converter.
     */
    private CachedItem(SoftReference<T> convertedObject,
            ContentConverter<T> converter,
            Date expiryDate,
            File fileCache,
            T hardReference) {
        this.convertedObject = convertedObject;
        this.converter = converter;
        this.expiryDate = expiryDate;
        this.fileCache = fileCache;
        this.hardReference = hardReference;
    }

    /**
     * Returns null when nothing is in memory and no file exists. An IOException from reading the
     * file propagates to the caller.
     */
    public T getObject()
            throws IOException {
        T objectToReturn = null;
        if (convertedObject != null) {
            objectToReturn = convertedObject.get();
        }
        if (objectToReturn == null) {
            objectToReturn = getConvertedObjectFromDisk();
            // Even a null result is re-wrapped, so the next call tries the disk again. A non-null
            // result is served from memory until it is collected.
            setConvertedObjectData(objectToReturn);
        }
        return objectToReturn;
    }

    protected void setConvertedObjectData(InputStream inputStream)
            throws IOException {
        setConvertedObjectData(convertStream(inputStream));
    }

    protected void setConvertedObjectData(T objectToSet) {
        convertedObject = new SoftReference<T>(objectToSet);
    }

    /**
     * Returns null when there is no file; the stream is closed even if conversion throws.
     */
    protected T getConvertedObjectFromDisk()
            throws IOException {
        T objectToReturn = null;
        InputStream fileCacheInputStream = getCacheFileInputStream();
        if (fileCacheInputStream != null) {
            try {
                objectToReturn = convertStream(fileCacheInputStream);
            } finally {
                fileCacheInputStream.close();
            }
        }
        return objectToReturn;
    }

    /**
     * Returns null both when there is no file and when the file has been deleted since creation.
     */
    protected InputStream getCacheFileInputStream()
            throws IOException {
        InputStream fileCacheInputStream = null;
        if (fileCache != null) {
            if (fileCache.exists()) {
                fileCacheInputStream = new FileInputStream(fileCache);
            }
        }
        return fileCacheInputStream;
    }

    private T convertStream(InputStream inputStream)
            throws IOException {
        return converter.convert(new BufferedInputStream(inputStream));
    }

    /**
     * Deletes the cache file, if any, and reports whether that succeeded.
     */
    boolean dispose() {
        // With no file there is nothing to delete, and the method reports true. The debug text is
        // built only when debug is enabled, since it queries the file's existence and size.
        if (fileCache != null) {
            if (log.isDebugEnabled()) {
                String expiry = "";
                if (expiryDate != EPOCH) {
                    expiry = "  Expiry date of cache: " + expiryDate;
                }
                String size;
                if (fileCache.exists()) {
                    size = ". Size of file: " + fileCache.length();
                } else {
                    size = ". File does not exist";
                }
                log.debug("Disposing of cached file: " + fileCache + size + "." + expiry);
            }
            return fileCache.delete();
        }
        return true;
    }

    /**
     * Clears only the soft reference. hardReference still holds a memory-only value, and the next
     * getObject rebuilds a file-backed value.
     */
    void clearMemoryCache() {
        if (this.convertedObject != null) {
            this.convertedObject.clear();
        }
    }

    public File getCacheFile() {
        return fileCache;
    }

    /**
     * @param expiryDate the expiryDate to set
     */
    void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    /** @return the expiryDate */
    Date getExpiryDate() {
        return expiryDate;
    }

    /* (non-Javadoc)
     * @see com.lorvoria.cache.Expirable#isExpired() */
    @Override
    public boolean isExpired() {
        if (expiryDate != null) {
            // The comparison is strict, so an expiry date equal to the current time is not yet
            // expired.
            return Calendar.getInstance().getTime().after(expiryDate);
        }
        return false;
    }

    /**
     * Returns 0 when there is no file; File.lastModified also returns 0 for a missing file.
     */
    public long getLastModified() {
        if (fileCache != null) {
            return fileCache.lastModified();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "File: " + fileCache + " Expires: " + expiryDate;
    }

    protected void clearHardReference() {
        hardReference = null;
    }

    protected boolean hasConverter() {
        if (converter != null) {
            return true;
        }
        return false;
    }

    protected ContentConverter<T> getConverter() {
        return converter;
    }

    /* (non-Javadoc)
     * @see com.lorvoria.cache.Expirable#isDataValid() */
    @Override
    public boolean isDataValid() {

        // Memory-only items are always valid. A zero-length file is deleted first, so the exists
        // check below fails and the method returns false.
        if (fileCache == null) {
            return true;
        } else if (fileCache.exists() && fileCache.length() == 0) {
            fileCache.delete();
        }

        if (!fileCache.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the original file, expiry and references but uses a new FileConverter. Both items then
     * share one file, so disposing either one deletes it for both.
     */
    static CachedItem<File> cloneAndResetConverter(CachedItem<File> oldCachedItem) {
        return new CachedItem<File>(oldCachedItem.convertedObject,
                new FileConverter(),
                oldCachedItem.expiryDate,
                oldCachedItem.fileCache,
                oldCachedItem.hardReference);
    }

}
