/*
 * Operating system families that detectOs recognizes from os.name, otherwise UNKNOWN.
 */
package app.editor;

public enum OperatingSystem {
  WINDOWS, LINUX, MAC, UNKNOWN;
}
