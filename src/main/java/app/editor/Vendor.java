/*
 * Java vendors that Platform can recognize, with UNKNOWN for any other.
 */
package app.editor;

public enum Vendor {
  SUN, IBM, APPLE, UNKNOWN;
}
