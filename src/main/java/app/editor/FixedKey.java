package app.editor;

import java.io.Serializable;

final class FixedKey implements SortKey, Serializable {
  public int index;
  public int count;
  public byte[] data;

  /**
   * chars is declared further down, but field initializers run before this body, so the array
   * already exists here.
   */
  FixedKey() {
    for (int i = 0; i < this.chars.length; i++) {
      this.chars[i] = 0;
    }
  }

  // ---------- START SortKey Stuff ----------

  /**
   * Fixed key comparison. Keys are compared character by character up to the
   * terminating '\0'.
   * 
   * @param other_key
   *            Key to compare this one with.
   * @return (int) result of comparison. Negative means this is less than the
   *         other_key, 0 means they are equal, positive means this is greater
   *         than other_key.
   */
  public final int compareTo(SortKey other_key) {
    // Throws ClassCastException unless the other key is a FixedKey.
    FixedKey o = (FixedKey) other_key;

    char[] a = this.chars;
    char[] b = o.chars;

    int i = 0;

    // Stops at the first difference or a shared 0; each key needs a 0 within its four chars. 'a'
    // against 'c' gives -2.
    do {
      if (a[i] != b[i]) {
        // return result of comparision ...
        return (a[i] - b[i]);
      }
    } while (a[i++] != 0);

    return 0;
  }

  public char chars[] = new char[4];

  // ---------- END SortKey Stuff ----------

}
