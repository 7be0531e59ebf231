/*
 * Answers questions about the Java runtime and operating system from the PlatformInfo given at
 * construction, and checks whether the editor's own version fits a plugin's version range. The
 * Java checks go through two private helpers: one tests for an exact 1.minor version and one for a
 * version at or above it. Most OS checks are handed to EditorUtils.
 */
package app.editor;

import com.lorvoria.version.VersionManager;

/**
 * Answers for the runtime an editor was built on, and for the editor's own version.
 */
final class VersionManagerImpl implements VersionManager {

    /**
     * Read on every call and never replaced, so each answer follows whatever this PlatformInfo
     * reports.
     */
    private final PlatformInfo platform;

    VersionManagerImpl(PlatformInfo platform) {
        this.platform = platform;
    }

    /**
     * The version must match on both major and minor: isJava(5) holds for 1.5 and not for 1.6.
     */
    private boolean isJava(int minor) {
        return platform.javaVersion.compareMajorMinor(1, minor).isEqualTo();
    }

    private boolean isJavaOrAbove(int minor) {
        return platform.javaVersion.isAtLeast(1, minor);
    }

    @Override
    public boolean isJava4() {
        return isJava(4);
    }

    @Override
    public boolean isJava5() {
        return isJava(5);
    }

    @Override
    public boolean isJava6() {
        return isJava(6);
    }

    @Override
    public boolean isJava7() {
        return isJava(7);
    }

    @Override
    public boolean isJava4OrAbove() {
        return isJavaOrAbove(4);
    }

    @Override
    public boolean isJava5OrAbove() {
        return isJavaOrAbove(5);
    }

    @Override
    public boolean isJava6OrAbove() {
        return isJavaOrAbove(6);
    }

    @Override
    public boolean isJava7OrAbove() {
        return isJavaOrAbove(7);
    }

    @Override
    public boolean isWindows() {
        return EditorUtils.isWindows(platform);
    }

    @Override
    public boolean isVistaOrHigher() {
        return EditorUtils.isWindows6OrLater(platform);
    }

    @Override
    public boolean isMac() {
        return EditorUtils.isMac(platform);
    }

    @Override
    public boolean isMacOsX5OrAbove() {
        return EditorUtils.isMacAtLeast5(platform);
    }

    @Override
    public boolean isMacOsX6OrAbove() {
        return EditorUtils.isMacAtLeast6(platform);
    }

    @Override
    public boolean isLinux() {
        // Unlike the other OS checks, this compares the platform's OS value directly rather than
        // calling EditorUtils.
        return platform.os == OperatingSystem.LINUX;
    }

    /**
     * Whether the editor's version lies between the two, both included; an empty or null bound
     * leaves that side open.
     */
    @Override
    public boolean isVersionRightForPlugin(String minVersion, String maxVersion) {
        // The editor's version is parsed again on each call.
        final Version editor = VersionParser.parse(EditorUtils.getFullVersionNumber());
        final boolean aboveMin = minVersion == null || minVersion.isEmpty()
                || VersionComparator.compare(editor, VersionParser.parse(minVersion)).isGreaterOrEqual();
        // Only a strictly greater result fails this test, so a version equal to maxVersion passes.
        // For example, editor 3.2 with bounds "3.0" and "3.2" gives true.
        final boolean belowMax = maxVersion == null || maxVersion.isEmpty()
                || !VersionComparator.compare(editor, VersionParser.parse(maxVersion)).equals(CompareResult.GT);
        return aboveMin && belowMax;
    }
}
