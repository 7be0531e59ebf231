package app.editor;

final class StringScanner implements Filter {
  /**
   * setTarget must be called before matches, since target starts null.
   */
  public StringScanner() {
    this.caseSensitive = true;
    this.found = false;
  }

  /**
   * Checks the key against the target.
   * 
   * @return whether scanning should go on.
   */
  public final boolean matches(String key) {
    boolean x = false;

    if (this.caseSensitive == true) {
      if (this.target.equals(key)) {
        this.found = true;
        // we have found our string, proceed to stop.
        x = false;
      } else {
        // Case-sensitive scanning assumes keys arrive in ascending order: target "m" goes on past
        // key "k" and stops at "p".
        x = this.target.compareTo(key) > 0 ? true : false;
      }

    } else {
      // Never stops early when case-insensitive; every key is checked.
      if (this.target.equalsIgnoreCase(key)) {
        this.found = true;
      }
      // we don't care about sort when case insensitive
      x = true;
    }

    return x;
  }

  public final void setCaseSensitive(final boolean b) {
    this.caseSensitive = b;
  }

  /**
   * Clears only found; target and case setting are kept.
   */
  public final void reset() {
    this.found = false;
  }

  public final void setTarget(String target) {
    this.target = target;
  }

  public final boolean isFound() {
    return this.found;
  }

  private boolean found = false;
  private boolean caseSensitive = true;
  private String target = null;
}
