package app.editor;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.version.VersionManager;

import java.io.IOException;

/**
 * Platform and version helper functions.
 */
public final class EditorUtils {

   /**
    * Read at class load. An IOException is rethrown unchecked, so initialising this class then
    * fails.
    */
   private static final String fullVersionNumber = readResourceText(VersionManager.class, "full-version-number.txt");
   private static final String majorMinorVersionNumber = readResourceText(VersionManager.class, "major-minor-version-number.txt");

   // Cache the current Platform info at class load.
   private static final PlatformInfo platformInfo = RuntimePlatform.platformInfo;


   /**
    * Returns true if the specified platform is using JRE version 1.6, false otherwise.
    *
    * @param platformInfo information about the platform whose version we are interested in
    * @return true for 1.6, false otherwise
    */
   public static boolean isVersion6(final PlatformInfo platformInfo) {
       // An exact check through the existence flag, unlike isVersion8, which accepts any later
       // version.
       return hasVersionFlag(platformInfo, 6);
   }

   /**
    * Returns true if the specified platform is using JRE version 1.7, false otherwise.
    *
    * @param platformInfo information about the platform whose version we are interested in
    * @return true for 1.7, false otherwise
    */
   public static boolean isVersion7(final PlatformInfo platformInfo) {
       return hasVersionFlag(platformInfo, 7);
   }

   /**
    * Returns true if the specified platform is using JRE version 1.8 or above.
    *
    * @param platformInfo information about the platform whose version we are interested in
    * @return true for versions 1.8 or later, false otherwise
    */
   public static boolean isVersion8(final PlatformInfo platformInfo) {
       return meetsVersion(platformInfo, 8);
   }


   /**
    * Returns true if the specified platform is using JRE version 1.7 or above.
    *
    * @param platformInfo information about the platform whose version we are interested in
    * @return true for versions 1.7 or later, false otherwise
    */
   public static boolean isVersion7Legacy(final PlatformInfo platformInfo) {
       // An at-least check, unlike isVersion7, which needs the exact flag.
       return meetsVersion(platformInfo, 7);
   }


   /**
    * Checks if a platform meets or exceeds the given Java version. Convenience method.
    *
    * @param platformInfo A {@link PlatformInfo} to check the version of
    * @param minor Minor version to compare against (as in Java x.y)
    * @return True if the Java version is at least <code>(1, minor)</code>, false otherwise
    */
   private static boolean meetsVersion(final PlatformInfo platformInfo, int minor) {
       return platformInfo.javaVersion.isAtLeast(1, minor);
   }

   /**
    * Checks if a platform is using the Java version given (minor, ie. the y in 1.y) and has
    * the existence flag set for it. Convenience method.
    *
    * @param platformInfo A {@link PlatformInfo} to check the version of
    * @param minor Minor version to compare against (as in Java x.y)
    * @return True if the existence flag for Java 1.minor is set, false otherwise
    */
   private static boolean hasVersionFlag(final PlatformInfo platformInfo, int minor) {
       return platformInfo.javaVersion.compareMajorMinor(1, minor).isEqualTo();
   }


   /**
    * Checks to see if the platform had a windows operating system
    */
   public static boolean isWindows(final PlatformInfo platformInfo) {
       return platformInfo.os == OperatingSystem.WINDOWS;
   }

   public static boolean isWindows6OrLater(final PlatformInfo platformInfo) {
       // The OS version is compared as the triple 6.0.0.
       return isWindows(platformInfo)
           && platformInfo.osVersion.compareBuild(6, 0, 0).isGreaterOrEqual();
   }
   
   /**
    * Checks to see if the platform had an apple operating system
    */
   public static boolean isMacPlatform() {
       // Reflects the platform as cached at class load, not a passed-in context.
       return platformInfo.os == OperatingSystem.MAC;
   }


   /**
    * Checks to see if the platform had an apple operating system
    */
   public static boolean isMac(final PlatformInfo platformInfo) {
       return platformInfo.os == OperatingSystem.MAC;
   }

   /**
    * Checks to see if the platform had an apple operating system that was at least version 5, ie 10.5
    */
   public static boolean isMacAtLeast5(final PlatformInfo os) {
       return isMacVersionAtLeast(os, 5);
   }

   /**
    * Checks to see if the platform had an apple operating system that was at least version 6, ie 10.6
    */
   public static boolean isMacAtLeast6(final PlatformInfo os) {
       return isMacVersionAtLeast(os, 6);
   }

   /**
    * Checks to see if the platform had an apple operating system that was at least version 7, ie 10.7
    */
   public static boolean isMacAtLeast7(final PlatformInfo os) {
       return isMacVersionAtLeast(os, 7);
   }

   /**
    * Checks to see if the platform had an apple operating system that was at least version mac 10.N
    */
   private static boolean isMacVersionAtLeast(final PlatformInfo os, final int minor) {
       // minor is checked as 10.minor, e.g. 6 means 10.6.
       return isMac(os) && os.osVersion.isAtLeast(10, minor);
   }
   
   /**
    * Returns the full version number including any patch number.
    */
   public static String getFullVersionNumber() {
       return fullVersionNumber;
   }
   
   /**
    * Returns the major and minor parts of the full version number.
    */
   public static String getMajorMinorVersionNumber() {
       return majorMinorVersionNumber;
   }
   
   public static boolean isInternalVersion(String versionStr) {
       // A null string throws NullPointerException.
       return versionStr.startsWith("@@!VERSION") || versionStr.endsWith("(internal)");
   }

    private static String readResourceText(Class<?> clazz, String filename) {
        try {
            return ResourceUtils.readResource(clazz, filename);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
