package com.lorvoria.cache;

import java.io.File;

/**
 * A CachedItem whose data is a file.
 */
public class LocalFileCachedItem extends CachedItem<File> {

    private static final long serialVersionUID = 3577076491660557570L;

    // Instances are obtained through deserialization.
    private LocalFileCachedItem() throws java.io.IOException {
        super(null, null, null);
    }

    /**
     * Returns a copy of this item that uses a FileConverter.
     */
    public CachedItem<File> translate() {
        return CachedItem.cloneAndResetConverter(this);
    }

}
