/*
 * Queries about the running Java version and operating system family, plus a check that takes a
 * plugin's minimum and maximum version strings.
 */
package com.lorvoria.version;

public interface VersionManager {

    boolean isJava4();

    boolean isJava5();

    boolean isJava6();

    boolean isJava7();

    boolean isJava4OrAbove();

    boolean isJava5OrAbove();

    boolean isJava6OrAbove();

    boolean isJava7OrAbove();

    boolean isWindows();

    boolean isVistaOrHigher();

    boolean isMac();

    boolean isMacOsX5OrAbove();

    boolean isMacOsX6OrAbove();

    boolean isVersionRightForPlugin(String minVersion, String maxVersion);

    boolean isLinux();

}
