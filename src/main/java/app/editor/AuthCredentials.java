package app.editor;

/**
 * An entry that also carries a label and a tag.
 */
public final class AuthCredentials extends BaseEntry {

  public final String tag;
  private String label;
  
  public AuthCredentials(String theKey, String userName, String theLabel, String theTag) {
    super(theKey, userName);
    this.tag = theTag;
    this.label = theLabel;
  }

  /**
   * The label and tag are joined with no separator between them, and a null value shows as "null".
   */
  public final String toString() {
      return super.toString()+":"+label+tag;
  }
}
