/*
 * Builds a PlatformInfo snapshot from JVM system properties. The vendor and the OS come from
 * case-insensitive substring checks on java.vendor and os.name. Both version strings go through
 * VersionParser, and os.arch picks the architecture.
 */
package app.editor;

public final class Platform {
  public final static PlatformInfo detect() {
    final String javaVendor = System.getProperty("java.vendor").toLowerCase();
    final Vendor vendor;

    // The checks run in order, so the first match wins, and an Oracle JVM is reported as SUN.
    if (javaVendor.contains("sun microsystems") || javaVendor.contains("oracle")) {
      vendor = Vendor.SUN;
    } else if (javaVendor.contains("ibm corporation")) {
      vendor = Vendor.IBM;
    } else if (javaVendor.contains("apple")) {
      vendor = Vendor.APPLE;
    } else {
      vendor = Vendor.UNKNOWN;
    }

    final Version javaVersion = VersionParser.parse(System.getProperty("java.version"));
    final OperatingSystem os = detectOs();
    final Version osVersion = VersionParser.parse(System.getProperty("os.version"));
    final Architecture arch;
    final String nativeArch = System.getProperty("os.arch");

    // Any os.arch containing 64, such as amd64, is classed as x86_64 before the x86 and i386
    // checks are reached.
    if (nativeArch.contains("64")) {
      arch = Architecture.x86_64;
    } else if (nativeArch.contains("x86") || nativeArch.contains("i386")) {
      arch = Architecture.x86;
    } else {
      arch = Architecture.UNKNOWN;
    }

    return PlatformInfo.of(vendor, javaVersion, os, osVersion, arch);
  }

  public final static OperatingSystem detectOs() {
    final String os = System.getProperty("os.name").toLowerCase();
    final OperatingSystem v;

    // Only the lowercase "mac os x" substring maps to MAC, so other Apple names fall through to
    // the later checks.
    if (os.contains("mac os x")) {
      v = OperatingSystem.MAC;
    } else if (os.contains("windows")) {
      v = OperatingSystem.WINDOWS;
    } else if (os.contains("linux")) {
      v = OperatingSystem.LINUX;
    } else {
      v = OperatingSystem.UNKNOWN;
    }

    return v;
  }
}
