/*
 * Maps each token to a Binding that carries the one name given at construction.
 */
package app.editor;

final class NameBinder implements Mapper<Token, Binding> {
  private Maybe<String> name;

  NameBinder(final Maybe name){
    this.name = name;
  }

  public Binding apply(final Token token) {
    return Binding.create(this.name, token);
  }
}
