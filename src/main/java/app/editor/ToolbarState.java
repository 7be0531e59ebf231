/*
 * A closed three-way value, auto, fixed size or alternate size, handled only through fold, which
 * calls the one mapper matching the variant. asAuto, asFixed and asAlternate turn that into a
 * Maybe, and equality folds both sides through the match mappers.
 */
package app.editor;

public abstract class ToolbarState {
  private static EqualityTest<ToolbarState> EQUALITY = new EqualityTest<ToolbarState>() {
    @Override
    public boolean equal(ToolbarState a, ToolbarState b) {
      // Equal only for the same variant with equal sizes; fixed 480 does not equal alternate 480.
      return a.fold(new IsAutoMatch(b), new IsFixedMatch(b), new IsAlternateMatch(b));
    }
  };

  public static ToolbarState fixed(int size) {
    // Zero or a negative size yields an auto state, so fixed(0) behaves like auto().
    return size > 0 ? fixedValue(size) : new ToolbarState() {
          @Override
          public <T> T fold(Mapper<Unit, T> ifAuto, Mapper<Integer, T> ifFixed, Mapper<Integer, T> ifAlternate) {
            return ifAuto.apply(Unit.INSTANCE);
          }
        };
  }

  public static int sizeOf(ToolbarState state) {
    // Auto gives -1; both sized variants give their size.
    return state.fold(Wrappers.<Integer>constantSupplier(-1), Functions.<Integer>identity(), Functions.<Integer>identity());
  }

  public static ToolbarState auto() {
    return new ToolbarState() {
      @Override
      public <T> T fold(Mapper<Unit, T> ifAuto, Mapper<Integer, T> ifFixed, Mapper<Integer, T> ifAlternate) {
        return ifAuto.apply(Unit.INSTANCE);
      }
    };
  }

  public static ToolbarState fixedValue(final int size) {
    return new ToolbarState() {
      @Override
      public <T> T fold(Mapper<Unit, T> ifAuto, Mapper<Integer, T> ifFixed, Mapper<Integer, T> ifAlternate) {
        return ifFixed.apply(size);
      }
    };
  }

  public static ToolbarState alternateValue(final int size) {
    return new ToolbarState() {
      @Override
      public <T> T fold(Mapper<Unit, T> ifAuto, Mapper<Integer, T> ifFixed, Mapper<Integer, T> ifAlternate) {
        return ifAlternate.apply(size);
      }
    };
  }

  private ToolbarState() {
  }

  public abstract <T> T fold(Mapper<Unit, T> ifAuto, Mapper<Integer, T> ifFixed, Mapper<Integer, T> ifAlternate);

  public final Maybe<Unit> asAuto() {
    return this.fold(Maybe.someFunction(), Maybe.emptyFunction(), Maybe.emptyFunction());
  }

  public final Maybe<Integer> asFixed() {
    return this.fold(Maybe.emptyFunction(), Maybe.someFunction(), Maybe.emptyFunction());
  }

  public final Maybe<Integer> asAlternate() {
    return this.fold(Maybe.emptyFunction(), Maybe.emptyFunction(), Maybe.someFunction());
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ToolbarState && EQUALITY.equal(this, (ToolbarState) other);
  }

  @Override
  public int hashCode() {
    // A constant hash keeps equal states hashing alike, since equality is decided only through
    // fold.
    return 42;
  }
}
