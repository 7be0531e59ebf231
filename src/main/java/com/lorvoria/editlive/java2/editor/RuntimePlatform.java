package com.lorvoria.editlive.java2.editor;

import app.editor.PlatformInfo;
import app.editor.PlatformHolder;
import app.editor.Version;

/**
 * The runtime the editor's look and behaviour adapt to: the platform that
 * {@link PlatformHolder} detects once, shared by all callers.
 */
public final class RuntimePlatform {

    /**
     * Read once, when this class is initialised.
     */
    public static final PlatformInfo platform = PlatformHolder.platform;

    /**
     * The same object as platform, under a second name.
     */
    public static final PlatformInfo platformInfo = platform;

    /** The Java version, which decides the features the runtime offers. */
    public static final Version javaVersion = platform.javaVersion;

    private RuntimePlatform() {
    }
}
