/*
 * Plugin loading strategies, each carrying the lowercase label returned by label().
 */
package app.editor;

public enum LoadMode implements Labeled {
  IMMEDIATE("immediate"),
  BACKGROUND("background"),
  LAZY("lazy");

  private final String label;

  @Override
  public final String label(){
    return label;
  }

  LoadMode(String label) {
    this.label = label;
  }
}
