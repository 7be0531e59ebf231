/*
 * Parses text into int, long and float, either falling back to a default or returning Validated
 * results that carry the parse exception or a range message. parseIntResult is the shared base for
 * the positive and natural filters and for parseIntPipeline.
 */
package app.editor;

public final class NumberParser
{
    /**
     * Zero and negative numbers also fall back, just like unparseable text. With default 5, "0"
     * and "abc" both give 5, while "7" gives 7.
     */
    public static int parseIntOrDefault(String str, int defaultValue)
    {
        final int result = parseIntSafe(str, defaultValue);
        return result > 0 ? result : defaultValue;
    }

    private static int parseIntSafe(String str, int defaultValue)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException pe)
        {
            return defaultValue;
        }
    }

    public static Validated<Integer> parseIntResult(String str)
    {
        try
        {
            // Empty text gives an empty result with no exception recorded. Non-numeric text, by
            // contrast, yields a result built from the NumberFormatException.
            if (str.isEmpty()) {
                return Validated.empty();
            }
            else
            {
                return Validated.ofValue(Integer.parseInt(str));
            }
        }
        catch (NumberFormatException ve)
        {
            return Validated.fromThrowable(ve);
        }
    }

    public static Validated<Integer> parsePositiveInt(final String str)
    {
        // The check runs on the parsed integer and rejects zero and negatives with a message
        // quoting the input, e.g. "0 is not a positive integer.".
        return parseIntResult(str).filterValidated(new Mapper<Integer, Logged<Boolean>>() {
            public Logged<Boolean> apply(Integer result)
            {
                if (result > 0)
                {
                    return Logged.pure(true);
                }
                else
                {
                    return Logged.withMessage(false, str + " is not a positive integer.");
                }
            }
        });
    }

    public static Validated<Integer> parseNaturalInt(final String str)
    {
        // Unlike parsePositiveInt, zero passes here. For example, "-1" is rejected with "-1 is not
        // a natural number.".
        return parseIntResult(str).filterValidated(new Mapper<Integer, Logged<Boolean>>() {
            public Logged<Boolean> apply(Integer result)
            {
                if (result >= 0)
                {
                    return Logged.pure(true);
                }
                else
                {
                    return Logged.withMessage(false, str + " is not a natural number.");
                }
            }
        });
    }

    private static Mapper<String, Validated<Integer>> intParser = new Mapper<String, Validated<Integer>>() {
        public Validated<Integer> apply(String str)
        {
            return NumberParser.parseIntResult(str);
        }
    };
    public static <A, B> Mapper<A, Validated<Integer>> parseIntPipeline(Mapper<A, Maybe<B>> aMapperOfMaybe)
    {
        // The mapped Maybe's content is turned to text with toString and then parsed by intParser.
        // An absent Maybe is folded into Validated.empty() rather than being parsed.
        return Functions.compose(Functions.compose(Maybe.foldFunction(intParser, Validated.<Integer>empty()), Maybe.lift(ToStrings.toStringFunction())), aMapperOfMaybe);
    }

    public static final Mapper<String, Validated<Long>> longParser = new Mapper<String, Validated<Long>>() {
        public Validated<Long> apply(String str)
        {
            return NumberParser.parseLongResult(str);
        }
    };

    public static Validated<Long> parseLongResult(String str)
    {
        try
        {
            return Validated.ofValue(Long.parseLong(str));
        }
        catch (NumberFormatException ve)
        {
            return Validated.fromThrowable(ve);
        }
    }

    public static Validated<Float> parseFloatResult(String str)
    {
        try
        {
            return Validated.ofValue(Float.parseFloat(str));
        }
        catch (NumberFormatException ve)
        {
            return Validated.fromThrowable(ve);
        }
    }

    public static float parseFloatOrZero(String str)
    {
        try
        {
            return Float.parseFloat(str);
        }
        catch (NumberFormatException ve)
        {
            // Unparseable text reads as 0.0f, which is indistinguishable from a parsed "0".
            return 0.0f;
        }
    }

    public static int parseIntOrTwo(String str)
    {
        try
        {
            // Unparseable text gives 2. Any valid integer, including zero or a negative, is
            // returned unchanged.
            return Integer.parseInt(str);
        }
        catch (NumberFormatException ve)
        {
            return 2;
        }
    }

}
