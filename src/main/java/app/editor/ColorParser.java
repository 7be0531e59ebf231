package app.editor;

/**
 * This class is used to abstract the state that the color chooser's text field can be in. It has two special values,
 * (Default) and (No Change). In the case of a regular color value, the text field contains the CSS color itself.
 *
 */
public abstract class ColorParser {
   /**
    * Matches on the three possible states of color value. In the case of {@link NoChangeState}, the first mapper will be
    * invoked. In the case of {@link DefaultState}, the second mapper will be invoked. In the case of a plain value, the
    * third mapper will be invoked.
    *
    * @param <T> the value returned from the specified mapper
    * @param noChange mapper to be invoked in the case of (No Change)
    * @param def mapper to be invoked in the case of (Default)
    * @param value mapper to be invoked in the case of a color value
    * @return the return value of the mapper
    */
   public abstract <T> T match(Mapper<Unit, T> noChange, Mapper<Unit, T> def, Mapper<String, T> value);

   /**
     * Matches on the three possible states of color value, instead of returning a mapped value it will simply return the
     * supplied value. The first value will be returned in the case of (No Change). The second value will be returned in
     * the case of (Default). The third value will be returned in the case of a regular color.
     *
     * @param <T> the type of the return value
     * @param noChange value to return if state is NoChangeState
     * @param def value to return if state is DefaultState
     * @param value value to return if state is a color value
     * @return the return value supplied to the function
     */
   public final <T> T matchValues(final T noChange, final T def, final T value) {
      // Each constant mapper ignores its input and returns the supplied value.
      final Mapper<Unit, T> noChangeMapper = Functions.constant(noChange);
      final Mapper<Unit, T> defaultColorMapper = Functions.constant(def);
      final Mapper<String, T> mapper = Functions.constant(value);

      return match(noChangeMapper, defaultColorMapper, mapper);
   }

   /**
    * The static constructor for {@link NoChangeState} objects.
    *
    * @return a new instance of {@link NoChangeState}
    */
   public static ColorParser noChange() {
      // Always a new instance; compare states with equals, not ==.
      return new NoChangeState();
   }

   /**
    * Parses the supplied string to one of: {@link NoChangeState}, {@link DefaultState} or normal value.
    *
    * @param value the string to parse
    * @return a new instance of {@link ColorParser}
    */
   public static ColorParser parse(String value) {
      // No Change is checked first; null and DEFAULT_KEY both give the default state.
      if (ColorPopoutActionList.NO_CHANGE_KEY.equals(value)) {
         return new NoChangeState();
      } else if (value == null || ColorPopoutActionList.DEFAULT_KEY.equals(value)) {
         return new DefaultState();
      } else {
         // A plain value keeps the raw string without checking that it is a colour.
         return new ColorParser() {
            @Override
            public final <T> T match(Mapper<Unit, T> onNoChange, Mapper<Unit, T> onDefault, Mapper<String, T> onValue) {
               return onValue.apply(value);
            }
         };
      }
   }

   @Override
   public boolean equals(Object obj) {
      // obj must be a non-null ColorParser; anything else throws here or on the following match
      // calls.
      final ColorParser other = (ColorParser) obj;

      Mapper<String, Boolean> isEqual = new Mapper<String, Boolean>() {
         @Override
         public Boolean apply(String me) {
            // A plain value never equals a special state, and plain values compare by exact
            // string.
            return other.match(Functions.constant(Boolean.FALSE), Functions.constant(Boolean.FALSE),
                  new StringEqualityMapper(me));
         }
      };

      Mapper<Unit, Boolean> checkNoChange = new Mapper<Unit, Boolean>() {
         @Override
         public Boolean apply(Unit unit) {
            return other.match(Functions.constant(Boolean.TRUE), Functions.constant(Boolean.FALSE),
                  Functions.constant(Boolean.FALSE));
         }
      };

      Mapper<Unit, Boolean> checkDefault = new Mapper<Unit, Boolean>() {
         @Override
         public Boolean apply(Unit unit) {
            return other.match(Functions.constant(Boolean.FALSE), Functions.constant(Boolean.TRUE),
                  Functions.constant(Boolean.FALSE));
         }
      };

      // Equal when both are the same special state, or both are plain values with equal strings.
      return match(checkNoChange, checkDefault, isEqual);
   }

   @Override
   public int hashCode() {
      // Always throws, so ColorParser values cannot be used as keys in hash-based collections.
      throw new UnsupportedOperationException();
   }

   @Override
   public String toString() {
      // Gives "(no change)", "(default)" or the raw colour string.
      return match(Functions.constant("(no change)"), Functions.constant("(default)"), Functions.<String>identity());
   }
}
