/*
 * Immutable pairing of an optional name with a source token, built only through the static create
 * factory.
 */
package app.editor;

public final class Binding {
  public final Maybe<String> name;
  public final Token source;

  private Binding(final Maybe<String> name, final Token source) {
    this.name = name;
    this.source = source;
  }

  public static Binding create(final Maybe<String> name, final Token source){
    return new Binding(name, source);
  }
}
