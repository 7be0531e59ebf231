/*
 * A four-part version, major.minor.patch.build, whose parts must each be non-negative when built
 * through of. Ordering and equality both come from VersionComparator, which compares the part
 * lists.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

public final class Version {
  private int major;
  private int minor;
  private int patch;
  private int build;

  private Version(int major, int minor, int patch, int build) {
    super();

    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.build = build;
  }

  public static Version of(int major, int minor, int patch, int build) {
    Preconditions.requireNonNegative("major", major);
    Preconditions.requireNonNegative("minor", minor);
    Preconditions.requireNonNegative("patch", patch);
    Preconditions.requireNonNegative("build", build);

    return new Version(major, minor, patch, build);
  }

  public final List<Integer> toList() {
    final List<Integer> list = Arrays.asList(Integer.valueOf(this.major), Integer
        .valueOf(this.minor), Integer.valueOf(this.patch), Integer.valueOf( this.build));
    return list;
  }

  public String toString() {
    return String.valueOf(this.major) + '.' + this.minor + '.' + this.patch + '.' + this.build;
  }

  /**
   * The constant keeps equal versions hashing alike, since equals compares by value.
   */
  public int hashCode() {
    return 42;
  }

  public boolean equals(Object o) {
    return o instanceof Version && VersionComparator.compare(this, (Version) o).isEqualTo();
  }

  public final CompareResult compareBuild(final int major, final int minor, final int build) {
    return VersionComparator.compare(this, Version.of(major, minor, 0, build));
  }

  /**
   * Compares with major.minor.0.0, so any 1.6.x.y passes isAtLeast(1, 6).
   */
  public final boolean isAtLeast(final int major, final int minor) {
    return compareBuild(major, minor, 0).isGreaterOrEqual();
  }

  public final boolean isAtLeastJava6Update(final int build) {
    return compareBuild(1, 6, build).isGreaterOrEqual();
  }

  private Version majorMinor() {
    return Version.of(this.major, this.minor, 0, 0);
  }

  public final CompareResult compareMajorMinor(final int major, final int minor) {
    return VersionComparator.compare(majorMinor(), Version.of(major, minor, 0, 0).majorMinor());
  }
}
