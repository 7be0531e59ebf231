package app.editor;

/**
 * Extra state indicator to allow for cases where the presence of an attribute
 * implies a state, the absense of an attribute implies no state, and a lack of
 * information means that we cannot tell.
 */
public enum TriState {
  /**
   * AUTO carries an empty value, meaning the state cannot be told.
   */
  TRUE(Maybe.some(Boolean.valueOf(true))), FALSE(Maybe.some(Boolean.valueOf(false))), AUTO(Maybe
      .<Boolean> empty());

  private final Maybe<Boolean> provider;

  private TriState(final Maybe<Boolean> b) {
    provider = b;
  }

  /**
   * @return true is the state is true, false if the state is false, or empty if
   *         the state is undetermined.
   */
  public Maybe<Boolean> getProvider() {
    return provider;
  }
}
