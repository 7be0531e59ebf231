/*
 * Holds the detected vendor, Java version, OS, OS version and architecture, built through the
 * static factory of, and prints them as a four-line report.
 */
package app.editor;

public final class PlatformInfo {
  public final Vendor vendor;
  public final Version javaVersion;
  public final OperatingSystem os;
  public final Version osVersion;
  private Architecture arch;

  private PlatformInfo(Vendor vendor, Version javaVersion, OperatingSystem os,
      Version osVersion, Architecture arch) {
    super();

    this.vendor = vendor;
    this.javaVersion = javaVersion;
    this.os = os;
    this.osVersion = osVersion;
    this.arch = arch;
  }

  public static PlatformInfo of(Vendor vendor, Version javaVersion, OperatingSystem os,
      Version osVersion, Architecture arch) {
    return new PlatformInfo(vendor, javaVersion, os, osVersion, arch);
  }

  public final String toString() {
    return "Java vendor: " + this.vendor + "\nJava version: " + this.javaVersion + "\nOS: "
        + this.os + " version " + this.osVersion + "\nJvm architecture: " + this.arch;
  }
}
